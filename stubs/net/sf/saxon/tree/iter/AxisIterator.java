// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.tree.iter;

import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.SequenceIterator;

/**
 * Stand-in for the engine's iterator over the nodes of an axis.
 */
public interface AxisIterator extends SequenceIterator<NodeInfo> {

  @Override
  NodeInfo next();
}
