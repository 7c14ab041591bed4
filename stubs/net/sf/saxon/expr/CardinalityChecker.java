// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.expr.parser.RoleDiagnostic;
import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.SequenceTool;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's expression giving its operand, whose number of items is checked
 * against a required cardinality, raising the error code of the role where it is required.
 */
public class CardinalityChecker extends UnaryExpression {

  private final int requiredCardinality;
  private final RoleDiagnostic role;

  /**
   * @param base                The operand.
   * @param requiredCardinality The cardinality it must have.
   * @param role                Where it is required.
   */
  public CardinalityChecker(Expression base, int requiredCardinality, RoleDiagnostic role) {
    super(base);
    this.requiredCardinality = requiredCardinality;
    this.role = role;
  }

  @Override
  protected UnaryExpression make(Expression base) {
    return new CardinalityChecker(base, requiredCardinality, role);
  }

  @Override
  protected int computeCardinality() {
    return getBaseExpression().getCardinality() & requiredCardinality;
  }

  @Override
  public SequenceIterator<? extends Item> iterate(XPathContext context) throws XPathException {
    GroundedValue<Item> value = SequenceTool.toGroundedValue(getBaseExpression().iterate(context));
    int length = value.getLength();
    int found = length == 0 ? StaticProperty.ALLOWS_ZERO : length == 1 ? StaticProperty.ALLOWS_ONE : StaticProperty.ALLOWS_MANY;
    if ((found & requiredCardinality) == 0) {
      throw new XPathException((length == 0 ? "An empty sequence is" : "A sequence of " + length + " items is")
          + " not allowed as " + role.getMessage(), role.getErrorCode(), getLocation());
    }
    return value.iterate();
  }

  @Override
  public String getExpressionName() {
    return "check";
  }
}
