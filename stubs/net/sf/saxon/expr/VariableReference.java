// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.expr.elab.Elaborator;
import net.sf.saxon.expr.elab.PullElaborator;
import net.sf.saxon.expr.elab.PullEvaluator;
import net.sf.saxon.expr.parser.RebindingMap;

/**
 * Stand-in for the engine's reference to a variable.
 */
public class VariableReference extends Expression {

  private final Binding binding;

  /**
   * @param binding The binding referred to.
   */
  public VariableReference(Binding binding) {
    this.binding = binding;
  }

  /**
   * @return The binding referred to.
   */
  public Binding getBinding() {
    return binding;
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new VariableReference(binding);
  }

  @Override
  public Elaborator getElaborator() {
    return new PullElaborator() {
      @Override
      public PullEvaluator elaborateForPull() {
        return context -> binding.evaluateVariable(context).iterate();
      }
    };
  }
}
