// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.trans;

import net.sf.saxon.om.StructuredQName;

/**
 * Stand-in for the engine's mode of template rules.
 */
public class SimpleMode extends Mode {

  /**
   * @param name The name of the mode.
   */
  public SimpleMode(StructuredQName name) {
    super(name);
  }

  /**
   * The stand-in runs no template rules, so the policy has no effect.
   *
   * @param policy What to do on a recoverable error in this mode.
   */
  public void setRecoveryPolicy(RecoveryPolicy policy) {
  }
}
