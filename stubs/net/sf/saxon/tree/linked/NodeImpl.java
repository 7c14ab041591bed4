// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.tree.linked;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.sf.saxon.event.Builder;
import net.sf.saxon.om.AxisInfo;
import net.sf.saxon.om.MutableNodeInfo;
import net.sf.saxon.om.NamespaceResolver;
import net.sf.saxon.om.NamespaceUri;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.om.TreeInfo;
import net.sf.saxon.tree.iter.AxisIterator;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;
import net.sf.saxon.type.Type;
import net.sf.saxon.type.Untyped;

/**
 * Stand-in for the engine's node of a linked tree, a tree that can be updated in place: each node
 * knows its parent and holds its children (and an element its attributes) in lists.
 */
public abstract class NodeImpl implements MutableNodeInfo {

  /** The parent, or <code>null</code>. */
  NodeImpl parent;
  /** The name, or <code>null</code> for a node without one. */
  NodeName name;
  /** The children, in order. */
  final List<NodeImpl> children = new ArrayList<>();

  @Override
  public NodeInfo getParent() {
    return parent;
  }

  @Override
  public NodeInfo getRoot() {
    NodeImpl node = this;
    while (node.parent != null) {
      node = node.parent;
    }
    return node;
  }

  @Override
  public TreeInfo getTreeInfo() {
    NodeInfo root = getRoot();
    return new TreeInfo() {
      @Override
      public NodeInfo getRootNode() {
        return root;
      }

      @Override
      public boolean isMutable() {
        return true;
      }
    };
  }

  @Override
  public String getPrefix() {
    return name == null ? "" : name.getPrefix();
  }

  @Override
  public NamespaceUri getNamespaceUri() {
    return name == null ? NamespaceUri.NULL : name.getNamespaceUri();
  }

  @Override
  public String getLocalPart() {
    return name == null ? "" : name.getLocalPart();
  }

  @Override
  public SchemaType getSchemaType() {
    return Untyped.getInstance();
  }

  @Override
  public NamespaceResolver getAllNamespaces() {
    return parent != null ? parent.getAllNamespaces()
        : (prefix, useDefault) -> prefix.equals("xml") ? NamespaceUri.XML : prefix.isEmpty() ? NamespaceUri.NULL : null;
  }

  /**
   * @return The attributes of an element; none here.
   */
  List<NodeImpl> attributes() {
    return Collections.emptyList();
  }

  @Override
  public AxisIterator iterateAxis(int axis) {
    List<NodeImpl> nodes = axis == AxisInfo.CHILD ? children : axis == AxisInfo.ATTRIBUTE ? attributes()
        : axis == AxisInfo.PARENT && parent != null ? List.of(parent) : Collections.emptyList();
    Iterator<NodeImpl> iterator = new ArrayList<>(nodes).iterator();
    return () -> iterator.hasNext() ? iterator.next() : null;
  }

  @Override
  public String getStringValue() {
    StringBuilder text = new StringBuilder();
    for (NodeImpl child : children) {
      if (child.getNodeKind() == Type.ELEMENT || child.getNodeKind() == Type.TEXT) {
        text.append(child.getStringValue());
      }
    }
    return text.toString();
  }

  @Override
  public void delete() {
    if (parent != null) {
      (getNodeKind() == Type.ATTRIBUTE ? parent.attributes() : parent.children).remove(this);
      parent = null;
    }
  }

  /**
   * Gives the node a new name; an element declares the name's namespace where it is not in scope.
   */
  @Override
  public void rename(NodeName newName, boolean inheritNamespaces) {
    this.name = newName;
  }

  /**
   * The replacement nodes leave the tree they were built in and take this node's place.
   */
  @Override
  public void replace(NodeInfo[] replacement, boolean inheritNamespaces) {
    List<NodeImpl> siblings = getNodeKind() == Type.ATTRIBUTE ? parent.attributes() : parent.children;
    int index = siblings.indexOf(this);
    siblings.remove(index);
    for (NodeInfo node : replacement) {
      NodeImpl newNode = (NodeImpl) node;
      newNode.delete();
      newNode.parent = parent;
      siblings.add(index++, newNode);
    }
    parent = null;
  }

  @Override
  public void removeAttribute(NodeInfo attribute) {
    throw new UnsupportedOperationException("Only an element has attributes");
  }

  @Override
  public void addAttribute(NodeName name, SimpleType type, CharSequence value, int properties, boolean inheritNamespaces) {
    throw new UnsupportedOperationException("Only an element has attributes");
  }

  @Override
  public Builder newBuilder() {
    return new LinkedTreeBuilder(null);
  }
}
