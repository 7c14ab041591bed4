// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

/**
 * Stand-in for the engine's expression giving the atomized values of its operand; the stand-in's compiler inserts none, and it
 * passes its operand's value on.
 */
public class Atomizer extends UnaryExpression {

  /**
   * @param base The operand.
   */
  public Atomizer(Expression base) {
    super(base);
  }

  @Override
  protected UnaryExpression make(Expression base) {
    return new Atomizer(base);
  }

  @Override
  public String getExpressionName() {
    return "atomize";
  }
}
