// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

/**
 * How an expression uses the value of an operand.
 */
public enum OperandUsage {
  ABSORPTION, INSPECTION, TRANSMISSION, NAVIGATION
}
