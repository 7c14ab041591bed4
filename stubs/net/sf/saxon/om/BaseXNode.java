// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

import org.basex.query.value.node.ANode;

/**
 * Stand-in for the engine's tree nodes: a node of a BaseX tree.
 */
public class BaseXNode implements NodeInfo, TreeInfo {

  /**
   * The BaseX node.
   */
  private final ANode node;

  /**
   * @param node The BaseX node.
   */
  public BaseXNode(ANode node) {
    this.node = node;
  }

  /**
   * @return The BaseX node.
   */
  public ANode toBaseX() {
    return node;
  }

  @Override
  public NodeInfo getRootNode() {
    return new BaseXNode(node.root());
  }

  @Override
  public String toString() {
    return node.toString();
  }
}
