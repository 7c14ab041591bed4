// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.tree.tiny;

import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.om.AttributeInfo;
import net.sf.saxon.om.NamespaceBinding;
import net.sf.saxon.om.NodeName;

/**
 * Stand-in for the engine's tiny tree: its nodes, numbered in document order, each with its kind,
 * its depth (0 for the document node), its name, its string value (text, comment, processing
 * instruction), and an element's attributes and namespaces.
 */
public class TinyTree {

  private final List<Short> kinds = new ArrayList<>();
  private final List<Integer> depths = new ArrayList<>();
  private final List<NodeName> names = new ArrayList<>();
  private final List<String> values = new ArrayList<>();
  private final List<List<AttributeInfo>> attributes = new ArrayList<>();
  private final List<List<NamespaceBinding>> namespaces = new ArrayList<>();

  /**
   * @param kind  The kind of the node.
   * @param depth Its depth.
   * @param name  Its name, or <code>null</code>.
   * @param value Its string value, or <code>null</code> for a document or element.
   * @return The number of the new node.
   */
  int addNode(short kind, int depth, NodeName name, String value) {
    kinds.add(kind);
    depths.add(depth);
    names.add(name);
    values.add(value);
    attributes.add(new ArrayList<>());
    namespaces.add(new ArrayList<>());
    return kinds.size() - 1;
  }

  /**
   * @return The number of nodes.
   */
  public int getNumberOfNodes() {
    return kinds.size();
  }

  /**
   * @param nodeNr A node.
   * @return Its kind, as in {@link net.sf.saxon.type.Type}.
   */
  public short getNodeKind(int nodeNr) {
    return kinds.get(nodeNr);
  }

  /**
   * @param nodeNr A node.
   * @return Its depth.
   */
  public int getNodeDepth(int nodeNr) {
    return depths.get(nodeNr);
  }

  /**
   * @param nodeNr A node.
   * @return The name of an element or processing instruction, else <code>null</code>.
   */
  public NodeName getNodeName(int nodeNr) {
    return names.get(nodeNr);
  }

  /**
   * @param nodeNr A node.
   * @return The content of a text node, comment or processing instruction, else <code>null</code>.
   */
  public String getStringValue(int nodeNr) {
    return values.get(nodeNr);
  }

  /**
   * @param nodeNr A node.
   * @return The attributes of an element.
   */
  public List<AttributeInfo> getAttributes(int nodeNr) {
    return attributes.get(nodeNr);
  }

  /**
   * @param nodeNr A node.
   * @return The namespaces an element declares.
   */
  public List<NamespaceBinding> getNamespaceBindings(int nodeNr) {
    return namespaces.get(nodeNr);
  }
}
