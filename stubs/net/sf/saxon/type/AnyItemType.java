// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.type;

import net.sf.saxon.om.Item;

/**
 * Stand-in for the engine's type item(), which every item matches.
 */
public final class AnyItemType implements ItemType {

  private static final AnyItemType INSTANCE = new AnyItemType();

  private AnyItemType() {
  }

  /**
   * @return The type item().
   */
  public static AnyItemType getInstance() {
    return INSTANCE;
  }

  @Override
  public boolean matches(Item item, TypeHierarchy th) {
    return true;
  }

  @Override
  public String toExportString() {
    return "item()";
  }
}
