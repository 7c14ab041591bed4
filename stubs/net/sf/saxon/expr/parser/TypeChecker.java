// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.parser;

import java.util.function.Supplier;

import net.sf.saxon.expr.CardinalityChecker;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.Affinity;
import net.sf.saxon.value.SequenceType;

/**
 * Stand-in for the engine's static type checker: an expression whose static item type cannot
 * match the required one, or whose static number of items never can, is a type error; where its
 * number of items may not fit, a cardinality check is added to be made at run time.
 */
public class TypeChecker {

  /**
   * @param supplied    An expression.
   * @param required    The type it must have.
   * @param role        Where the type is required.
   * @param visitor     The visitor.
   * @return The expression.
   * @throws XPathException A type error.
   */
  public Expression staticTypeCheck(Expression supplied, SequenceType required, Supplier<RoleDiagnostic> role,
      ExpressionVisitor visitor) throws XPathException {
    return staticTypeCheck(supplied, required, false, role.get(), visitor);
  }

  /**
   * @param supplied           An expression.
   * @param required           The type it must have.
   * @param backwardsCompatible <code>true</code> for XPath 1.0 compatibility.
   * @param role               Where the type is required.
   * @param visitor            The visitor.
   * @return The expression.
   * @throws XPathException A type error.
   */
  public static Expression staticTypeCheck(Expression supplied, SequenceType required, boolean backwardsCompatible,
      RoleDiagnostic role, ExpressionVisitor visitor) throws XPathException {
    if (visitor.getConfiguration().getTypeHierarchy().relationship(supplied.getItemType(), required.getPrimaryType()) == Affinity.DISJOINT) {
      XPathException err = new XPathException("Required item type of " + role.getMessage() + " does not match the supplied value",
          role.getErrorCode());
      err.setLocation(supplied.getLocation());
      throw err;
    }
    int cardinality = required.getCardinality();
    if ((supplied.getCardinality() & ~cardinality) == 0) {
      return supplied;
    }
    if ((supplied.getCardinality() & cardinality) == 0) {
      XPathException err = new XPathException("The number of items of " + role.getMessage() + " is not allowed",
          role.getErrorCode());
      err.setLocation(supplied.getLocation());
      throw err;
    }
    CardinalityChecker checker = new CardinalityChecker(supplied, cardinality, role);
    checker.setLocation(supplied.getLocation());
    return checker;
  }
}
