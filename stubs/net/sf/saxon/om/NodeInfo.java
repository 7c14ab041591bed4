// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.tree.iter.AxisIterator;
import net.sf.saxon.type.SchemaType;

/**
 * Stand-in for the engine's node.
 */
public interface NodeInfo extends Item {

  /**
   * @return The kind of the node, as in {@link net.sf.saxon.type.Type}.
   */
  int getNodeKind();

  /**
   * @return The parent, or <code>null</code>.
   */
  NodeInfo getParent();

  /**
   * @return The root of the tree the node is in.
   */
  NodeInfo getRoot();

  /**
   * @return The tree the node is in.
   */
  TreeInfo getTreeInfo();

  /**
   * @return The prefix of the name, "" for none or no name.
   */
  String getPrefix();

  /**
   * @return The namespace of the name.
   */
  NamespaceUri getNamespaceUri();

  /**
   * @return The local part of the name, "" for no name.
   */
  String getLocalPart();

  /**
   * @return The type annotation.
   */
  SchemaType getSchemaType();

  /**
   * @return <code>true</code> for an attribute of type xs:ID: none is, in the stand-in's untyped trees.
   */
  default boolean isId() {
    return false;
  }

  /**
   * @return <code>true</code> for an attribute of type xs:IDREF: none is, in the stand-in's untyped trees.
   */
  default boolean isIdref() {
    return false;
  }

  /**
   * @return The namespaces in scope of an element.
   */
  NamespaceResolver getAllNamespaces();

  /**
   * @param axis An axis, as in {@link AxisInfo}: the child, attribute and parent axes.
   * @return The nodes on the axis, in document order.
   */
  AxisIterator iterateAxis(int axis);

  /**
   * @param axis An axis, as in {@link AxisInfo}.
   * @param test A test of the nodes.
   * @return The nodes on the axis that the test matches, in document order.
   */
  default AxisIterator iterateAxis(int axis, NodeTest test) {
    AxisIterator all = iterateAxis(axis);
    return () -> {
      for (NodeInfo node; (node = all.next()) != null;) {
        if (test.matches(node, null)) {
          return node;
        }
      }
      return null;
    };
  }

  /**
   * @param other Another node.
   * @return <code>true</code> if it is this node.
   */
  default boolean isSameNodeInfo(NodeInfo other) {
    return equals(other);
  }

  /**
   * @param uri       The namespace of the name of an attribute, "" for none.
   * @param localName Its local part.
   * @return The value of the element's attribute of that name, or <code>null</code>.
   */
  default String getAttributeValue(String uri, String localName) {
    AxisIterator attributes = iterateAxis(AxisInfo.ATTRIBUTE);
    for (NodeInfo attribute; (attribute = attributes.next()) != null;) {
      if (attribute.getLocalPart().equals(localName) && attribute.getNamespaceUri().toString().equals(uri)) {
        return attribute.getStringValue();
      }
    }
    return null;
  }

  default boolean hasChildNodes() {
    return iterateAxis(AxisInfo.CHILD).next() != null;
  }
}
