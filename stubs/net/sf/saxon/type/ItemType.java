// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.type;

import net.sf.saxon.om.Item;

/**
 * Stand-in for the engine's item type.
 */
public interface ItemType {

  /**
   * @param item An item.
   * @param th   The type hierarchy.
   * @return <code>true</code> if the item is of this type.
   */
  boolean matches(Item item, TypeHierarchy th);

  /**
   * @return The type as written in an export, such as xs:integer or map(*).
   */
  String toExportString();
}
