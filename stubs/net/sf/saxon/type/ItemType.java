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

  /**
   * @return The kinds of item the type allows: all of them, unless the type says otherwise
   *         (the stand-in tells documents only from other items).
   */
  default UType getUType() {
    return UType.ANY_ATOMIC;
  }
}
