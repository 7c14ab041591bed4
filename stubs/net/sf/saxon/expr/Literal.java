// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.expr.elab.Elaborator;
import net.sf.saxon.expr.elab.PullElaborator;
import net.sf.saxon.expr.elab.PullEvaluator;
import net.sf.saxon.expr.parser.RebindingMap;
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

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new Literal(value);
  }

  @Override
  public Elaborator getElaborator() {
    return new PullElaborator() {
      @Override
      public PullEvaluator elaborateForPull() {
        return context -> value.iterate();
      }
    };
  }

  /**
   * @return The value.
   */
  public GroundedValue<?> getValue() {
    return value;
  }
}
