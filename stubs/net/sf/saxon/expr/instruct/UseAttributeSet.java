// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.instruct;

import com.welromex.ee.bytecode.ExpressionCompiler;
import com.welromex.ee.bytecode.UseAttributeSetCompiler;

import net.sf.saxon.expr.ContextOriginator;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.parser.RebindingMap;

/**
 * Stand-in for the use of an attribute set, bound through a slot of the calling component.
 */
public class UseAttributeSet extends Expression implements ContextOriginator {

  private final int bindingSlot;

  public UseAttributeSet(int bindingSlot) {
    this.bindingSlot = bindingSlot;
  }

  public int getBindingSlot() {
    return bindingSlot;
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new UseAttributeSet(bindingSlot);
  }

  @Override
  public ExpressionCompiler getExpressionCompiler() {
    return new UseAttributeSetCompiler();
  }
}
