// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

/**
 * Stand-in for the engine's role of an operand, which tells how the parent uses the child.
 */
public final class OperandRole {

  /** The child's nodes are inspected, not atomized. */
  public static final OperandRole INSPECT = new OperandRole();
  /** The child gives one atomic value. */
  public static final OperandRole SINGLE_ATOMIC = new OperandRole();
  /** The child is evaluated with the parent's focus. */
  public static final OperandRole SAME_FOCUS_ACTION = new OperandRole();

  private OperandRole() {
  }
}
