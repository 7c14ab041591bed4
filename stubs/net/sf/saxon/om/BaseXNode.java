// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.saxon.tree.iter.AxisIterator;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.Type;
import net.sf.saxon.type.Untyped;

import org.basex.query.value.node.ANode;
import org.basex.query.value.type.NodeType;
import org.basex.util.Token;

/**
 * Stand-in for the engine's tree nodes: a node of a BaseX tree, which cannot be updated in place.
 */
public class BaseXNode implements NodeInfo, TreeInfo {

  /**
   * The kinds of BaseX nodes, in the order of its numbers for them, as the engine numbers them.
   */
  private static final int[] KINDS = {Type.DOCUMENT, Type.ELEMENT, Type.TEXT, Type.ATTRIBUTE, Type.COMMENT,
      Type.PROCESSING_INSTRUCTION};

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
  public String getStringValue() {
    return Token.string(node.string());
  }

  @Override
  public int getNodeKind() {
    return node.type == NodeType.NAMESPACE_NODE ? Type.NAMESPACE : KINDS[ANode.kind((NodeType) node.type)];
  }

  @Override
  public NodeInfo getParent() {
    return node.parent() == null ? null : new BaseXNode(node.parent());
  }

  @Override
  public NodeInfo getRoot() {
    return new BaseXNode(node.root());
  }

  @Override
  public TreeInfo getTreeInfo() {
    return new BaseXNode(node.root());
  }

  @Override
  public NodeInfo getRootNode() {
    return new BaseXNode(node.root());
  }

  /**
   * Namespace nodes count as unnamed here, so their local part is "", whereas the engine gives
   * their prefix.
   */
  private boolean named() {
    int kind = getNodeKind();
    return kind == Type.ELEMENT || kind == Type.ATTRIBUTE || kind == Type.PROCESSING_INSTRUCTION;
  }

  @Override
  public String getPrefix() {
    return named() ? Token.string(node.qname().prefix()) : "";
  }

  @Override
  public NamespaceUri getNamespaceUri() {
    return named() ? NamespaceUri.of(Token.string(node.qname().uri())) : NamespaceUri.NULL;
  }

  @Override
  public String getLocalPart() {
    return named() ? Token.string(node.qname().local()) : "";
  }

  @Override
  public SchemaType getSchemaType() {
    return getNodeKind() == Type.ATTRIBUTE ? BuiltInAtomicType.UNTYPED_ATOMIC : Untyped.getInstance();
  }

  @Override
  public NamespaceResolver getAllNamespaces() {
    return (prefix, useDefault) -> {
      // useDefault is ignored, so an empty prefix gives the default namespace even when it is
      // false; the engine then gives no namespace.
      if (prefix.equals("xml")) {
        return NamespaceUri.XML;
      }
      byte[] uri = node.uri(Token.token(prefix));
      return uri == null ? prefix.isEmpty() ? NamespaceUri.NULL : null : NamespaceUri.of(Token.string(uri));
    };
  }

  @Override
  public AxisIterator iterateAxis(int axis) {
    List<NodeInfo> nodes = new ArrayList<>();
    // Only the parent, child and attribute axes give nodes; any other axis gives none, while the
    // engine walks every axis.
    if (axis == AxisInfo.PARENT && node.parent() != null) {
      nodes.add(getParent());
    } else if (axis == AxisInfo.CHILD || axis == AxisInfo.ATTRIBUTE) {
      for (ANode n : axis == AxisInfo.CHILD ? node.childIter() : node.attributeIter()) {
        nodes.add(new BaseXNode(n.finish()));
      }
    }
    Iterator<NodeInfo> iterator = nodes.iterator();
    return () -> iterator.hasNext() ? iterator.next() : null;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof BaseXNode && ((BaseXNode) obj).node.is(node);
  }

  @Override
  public int hashCode() {
    return node.hashCode();
  }

  @Override
  public String toString() {
    return node.toString();
  }
}
