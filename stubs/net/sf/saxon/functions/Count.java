// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.functions;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceTool;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.Int64Value;

/**
 * Stand-in for the engine's fn:count.
 */
public class Count extends SystemFunction {

  @Override
  public Sequence<?> call(XPathContext context, Sequence[] arguments) throws XPathException {
    return new Int64Value(SequenceTool.toGroundedValue(arguments[0].iterate()).getLength());
  }
}
