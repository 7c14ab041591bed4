// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.value.EmptySequence;

/**
 * Stand-in for the engine's expression of a constant value.
 */
public class Literal extends Expression {

  private final GroundedValue<?> value;

  private Literal(GroundedValue<?> value) {
    this.value = value;
  }

  /**
   * @return A literal of the empty sequence.
   */
  public static Literal makeEmptySequence() {
    return new Literal(EmptySequence.getInstance());
  }

  /**
   * @return The value.
   */
  public GroundedValue<?> getValue() {
    return value;
  }
}
