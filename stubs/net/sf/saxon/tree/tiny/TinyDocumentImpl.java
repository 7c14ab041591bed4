// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.tree.tiny;

import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.type.Type;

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

  @Override
  public int getNodeKind() {
    return Type.DOCUMENT;
  }

  /**
   * @return The text of the tree.
   */
  @Override
  public String getStringValue() {
    StringBuilder text = new StringBuilder();
    for (int nr = 0; nr < tree.getNumberOfNodes(); nr++) {
      if (tree.getNodeKind(nr) == Type.TEXT) {
        text.append(tree.getStringValue(nr));
      }
    }
    return text.toString();
  }

  /**
   * @return The tree.
   */
  public TinyTree getTree() {
    return tree;
  }
}
