// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.functions;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceTool;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's fn:snapshot: the stand-in's nodes already stand in trees of their own,
 * so each item is its own snapshot, as in the streaming feed.
 */
public class SnapshotFn extends SystemFunction {

  @Override
  public Sequence<?> call(XPathContext context, Sequence[] arguments) throws XPathException {
    return SequenceTool.toGroundedValue(arguments[0].iterate());
  }
}
