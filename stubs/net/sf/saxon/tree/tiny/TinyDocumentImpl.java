// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.tree.tiny;

import net.sf.saxon.om.NodeInfo;

/**
 * Stand-in for the engine's document node of a tiny tree: node 0 of the tree.
 */
public class TinyDocumentImpl implements NodeInfo {

  private final TinyTree tree;

  /**
   * @param tree The tree.
   */
  public TinyDocumentImpl(TinyTree tree) {
    this.tree = tree;
  }

  /**
   * @return The tree.
   */
  public TinyTree getTree() {
    return tree;
  }
}
