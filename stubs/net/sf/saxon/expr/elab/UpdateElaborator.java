// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.elab;

/**
 * Stand-in for the engine's elaborator of updating expressions: they make updates, and give the
 * empty sequence as their value.
 */
public abstract class UpdateElaborator extends Elaborator {

  @Override
  public PullEvaluator elaborateForPull() {
    return context -> () -> null;
  }

  @Override
  public abstract UpdateEvaluator elaborateForUpdate();
}
