// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.type;

import net.sf.saxon.om.Function;
import net.sf.saxon.om.Item;

/**
 * Stand-in for the engine's type function(*), which every function item matches.
 */
public final class AnyFunctionType implements FunctionItemType {

  private static final AnyFunctionType INSTANCE = new AnyFunctionType();

  private AnyFunctionType() {
  }

  /**
   * @return The type function(*).
   */
  public static AnyFunctionType getInstance() {
    return INSTANCE;
  }

  @Override
  public boolean matches(Item item, TypeHierarchy th) {
    return item instanceof Function;
  }

  @Override
  public String toExportString() {
    return "function(*)";
  }
}
