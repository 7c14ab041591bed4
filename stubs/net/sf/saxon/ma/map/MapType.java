// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.ma.map;

import net.sf.saxon.om.Item;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.TypeHierarchy;
import net.sf.saxon.type.UType;

/**
 * Stand-in for the engine's map type: the kinds of the keys of the maps it holds.
 */
public class MapType implements ItemType {

  /** map(*). */
  public static final MapType ANY_MAP_TYPE = new MapType(UType.ANY_ATOMIC);

  private final UType keyUType;

  /**
   * @param keyUType The kinds of the keys.
   */
  public MapType(UType keyUType) {
    this.keyUType = keyUType;
  }

  @Override
  public boolean matches(Item item, TypeHierarchy th) {
    return item instanceof MapItem && keyUType.subsumes(((MapItem) item).getKeyUType());
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof MapType && ((MapType) obj).keyUType.equals(keyUType);
  }

  @Override
  public int hashCode() {
    return keyUType.hashCode();
  }

  @Override
  public String toExportString() {
    return "map(*)";
  }
}
