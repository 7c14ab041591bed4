// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.functions;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.EmptySequence;

/**
 * Stand-in for the engine's fn:root with one argument: the root of the tree the node is in.
 */
public class Root_1 extends SystemFunction {

  @Override
  public Sequence<?> call(XPathContext context, Sequence[] arguments) throws XPathException {
    NodeInfo node = (NodeInfo) arguments[0].head();
    return node == null ? EmptySequence.getInstance() : node.getRoot();
  }
}
