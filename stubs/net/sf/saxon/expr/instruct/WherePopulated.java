// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.instruct;

import com.welromex.ee.stream.adjunct.StreamingAdjunct;
import com.welromex.ee.stream.adjunct.WherePopulatedAdjunct;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.UnaryExpression;

/**
 * Stand-in for the engine's xsl:where-populated: the items of its operand that are not empty; the
 * stand-in gives only its streaming adjunct.
 */
public class WherePopulated extends UnaryExpression {

  /**
   * @param base The operand.
   */
  public WherePopulated(Expression base) {
    super(base);
  }

  @Override
  protected UnaryExpression make(Expression base) {
    return new WherePopulated(base);
  }

  @Override
  protected StreamingAdjunct getStreamingAdjunct() {
    return new WherePopulatedAdjunct();
  }
}
