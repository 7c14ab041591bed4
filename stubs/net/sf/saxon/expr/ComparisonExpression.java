// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.expr.sort.AtomicComparer;

/**
 * Stand-in for the engine's comparisons, general and of single values.
 */
public interface ComparisonExpression {

  /**
   * @return The first operand.
   */
  Expression getLhsExpression();

  /**
   * @return The second operand.
   */
  Expression getRhsExpression();

  /**
   * @return The operator that compares two single values in the same way.
   */
  int getSingletonOperator();

  /**
   * @return How the values are compared.
   */
  AtomicComparer getAtomicComparer();
}
