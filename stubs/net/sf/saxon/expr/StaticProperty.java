// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

/**
 * Stand-in for the engine's bits of cardinality: no item (8192), one (16384), more (32768).
 */
public final class StaticProperty {

  /** The expression reads the context item. */
  public static final int DEPENDS_ON_CONTEXT_ITEM = 2;

  /** No item. */
  public static final int ALLOWS_ZERO = 8192;
  /** One item. */
  public static final int ALLOWS_ONE = 16384;
  /** More than one item. */
  public static final int ALLOWS_MANY = 32768;
  /** Exactly one item. */
  public static final int EXACTLY_ONE = ALLOWS_ONE;
  /** No item or one. */
  public static final int ALLOWS_ZERO_OR_ONE = ALLOWS_ZERO | ALLOWS_ONE;

  private StaticProperty() {
  }
}
