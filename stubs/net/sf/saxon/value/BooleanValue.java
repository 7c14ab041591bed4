// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.value;

import net.sf.saxon.type.UType;

/**
 * Stand-in for the engine's xs:boolean value.
 */
public final class BooleanValue extends AtomicValue {

  /** true. */
  public static final BooleanValue TRUE = new BooleanValue(true);
  /** false. */
  public static final BooleanValue FALSE = new BooleanValue(false);

  private final boolean value;

  private BooleanValue(boolean value) {
    super(String.valueOf(value));
    this.value = value;
  }

  /**
   * @param value A boolean.
   * @return Its value.
   */
  public static BooleanValue get(boolean value) {
    return value ? TRUE : FALSE;
  }

  /**
   * @return The boolean.
   */
  public boolean getBooleanValue() {
    return value;
  }

  @Override
  public UType getUType() {
    return UType.BOOLEAN;
  }
}
