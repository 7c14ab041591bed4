// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

/**
 * Stand-in for the engine's expression giving its operand, untyped values converted; the stand-in's compiler inserts none, and it
 * passes its operand's value on.
 */
public class UntypedSequenceConverter extends UnaryExpression {

  /**
   * @param base The operand.
   */
  public UntypedSequenceConverter(Expression base) {
    super(base);
  }

  @Override
  protected UnaryExpression make(Expression base) {
    return new UntypedSequenceConverter(base);
  }

  @Override
  public String getExpressionName() {
    return "cvUntyped";
  }
}
