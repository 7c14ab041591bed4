// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.trans;

/**
 * Stand-in for the engine's policy for recoverable dynamic errors.
 */
public enum RecoveryPolicy {
  RECOVER_SILENTLY, RECOVER_WITH_WARNINGS, DO_NOT_RECOVER
}
