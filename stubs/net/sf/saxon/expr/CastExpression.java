// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

/**
 * Stand-in for the engine's expression giving its operand cast to a type; the stand-in's compiler inserts none, and it
 * passes its operand's value on.
 */
public class CastExpression extends UnaryExpression {

  /**
   * @param base The operand.
   */
  public CastExpression(Expression base) {
    super(base);
  }

  @Override
  protected UnaryExpression make(Expression base) {
    return new CastExpression(base);
  }

  @Override
  public String getExpressionName() {
    return "cast";
  }
}
