// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.tree.tiny;

import net.sf.saxon.om.NamespaceResolver;
import net.sf.saxon.om.NamespaceUri;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.TreeInfo;
import net.sf.saxon.tree.iter.AxisIterator;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.Type;
import net.sf.saxon.type.Untyped;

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

  @Override
  public NodeInfo getParent() {
    return null;
  }

  @Override
  public NodeInfo getRoot() {
    return this;
  }

  @Override
  public TreeInfo getTreeInfo() {
    return () -> this;
  }

  @Override
  public String getPrefix() {
    return "";
  }

  @Override
  public NamespaceUri getNamespaceUri() {
    return NamespaceUri.NULL;
  }

  @Override
  public String getLocalPart() {
    return "";
  }

  @Override
  public SchemaType getSchemaType() {
    return Untyped.getInstance();
  }

  @Override
  public NamespaceResolver getAllNamespaces() {
    return (prefix, useDefault) -> prefix.equals("xml") ? NamespaceUri.XML : prefix.isEmpty() ? NamespaceUri.NULL : null;
  }

  /**
   * @return Never: the nodes of the stand-in's tiny tree are read through {@link #getTree()}.
   */
  @Override
  public AxisIterator iterateAxis(int axis) {
    throw new UnsupportedOperationException("The nodes of the stand-in's tiny tree are read through its TinyTree");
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
