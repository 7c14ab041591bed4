// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.functions;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.BooleanValue;

/**
 * Stand-in for the engine's fn:starts-with, by code points.
 */
public class StartsWith extends CollatingFunctionFixed {

  @Override
  public Sequence<?> call(XPathContext context, Sequence[] arguments) throws XPathException {
    return BooleanValue.get(String_1.string(arguments[0]).startsWith(String_1.string(arguments[1])));
  }
}
