// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

import net.sf.saxon.event.Builder;
import net.sf.saxon.type.SimpleType;

/**
 * Stand-in for the engine's node that can be updated in place.
 */
public interface MutableNodeInfo extends NodeInfo {

  /**
   * Removes the node from its parent.
   */
  void delete();

  /**
   * @param newName           The new name.
   * @param inheritNamespaces <code>true</code> to declare its namespace on the node itself.
   */
  void rename(NodeName newName, boolean inheritNamespaces);

  /**
   * @param replacement       Nodes that take the place of this one, in order.
   * @param inheritNamespaces <code>true</code> if they inherit the namespaces of the parent.
   */
  void replace(NodeInfo[] replacement, boolean inheritNamespaces);

  /**
   * @param attribute An attribute of this element.
   */
  void removeAttribute(NodeInfo attribute);

  /**
   * @param name              The name of a new attribute of this element.
   * @param type              Its type.
   * @param value             Its value.
   * @param properties        Its properties.
   * @param inheritNamespaces <code>true</code> to declare its namespace on this element.
   */
  void addAttribute(NodeName name, SimpleType type, CharSequence value, int properties, boolean inheritNamespaces);

  /**
   * @return A builder of new nodes for this tree.
   */
  Builder newBuilder();
}
