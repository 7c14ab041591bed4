// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.value;

import net.sf.saxon.expr.StaticProperty;

public final class Cardinality {

  private Cardinality() {
  }

  public static boolean allowsZero(int cardinality) {
    return (cardinality & StaticProperty.ALLOWS_ZERO) != 0;
  }

  public static boolean allowsMany(int cardinality) {
    return (cardinality & StaticProperty.ALLOWS_MANY) != 0;
  }
}
