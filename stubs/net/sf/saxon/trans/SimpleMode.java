// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.trans;

/**
 * Stand-in for the engine's mode of template rules.
 */
public class SimpleMode extends Mode {

  /**
   * The stand-in runs no template rules, so the policy has no effect.
   *
   * @param policy What to do on a recoverable error in this mode.
   */
  public void setRecoveryPolicy(RecoveryPolicy policy) {
  }
}
