// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.value.SequenceType;

/**
 * The role of an operand: whether it is evaluated with a new focus or repeatedly, how its value
 * is used, and its required type.
 */
public final class OperandRole {

  /** The operand is evaluated with the focus its parent sets. */
  public static final int USES_NEW_FOCUS = 1;
  /** The operand is evaluated once for each item its parent processes. */
  public static final int HIGHER_ORDER = 2;

  public static final OperandRole INSPECT = new OperandRole(0, OperandUsage.INSPECTION);
  public static final OperandRole SINGLE_ATOMIC =
      new OperandRole(0, OperandUsage.ABSORPTION, SequenceType.SINGLE_ATOMIC);
  public static final OperandRole SAME_FOCUS_ACTION = new OperandRole(0, OperandUsage.TRANSMISSION);
  public static final OperandRole NAVIGATE = new OperandRole(0, OperandUsage.NAVIGATION);

  private final int properties;
  private final OperandUsage usage;
  private final SequenceType requiredType;

  public OperandRole(int properties, OperandUsage usage) {
    this(properties, usage, SequenceType.ANY_SEQUENCE);
  }

  public OperandRole(int properties, OperandUsage usage, SequenceType requiredType) {
    this.properties = properties;
    this.usage = usage;
    this.requiredType = requiredType;
  }

  public boolean hasSameFocus() {
    return (properties & USES_NEW_FOCUS) == 0;
  }

  public boolean isEvaluatedRepeatedly() {
    return (properties & (USES_NEW_FOCUS | HIGHER_ORDER)) != 0;
  }

  public OperandUsage getUsage() {
    return usage;
  }

  public SequenceType getRequiredType() {
    return requiredType;
  }
}
