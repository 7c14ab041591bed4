// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.trans;

/**
 * Stand-in for the engine's mode of template rules.
 */
public class SimpleMode extends Mode {

  private RecoveryPolicy recoveryPolicy = RecoveryPolicy.DO_NOT_RECOVER;

  /**
   * @param policy What to do on a recoverable error in this mode.
   */
  public void setRecoveryPolicy(RecoveryPolicy policy) {
    this.recoveryPolicy = policy;
  }
}
