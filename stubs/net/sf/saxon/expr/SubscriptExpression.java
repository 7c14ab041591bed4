// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import com.welromex.ee.stream.adjunct.StreamingAdjunct;
import com.welromex.ee.stream.adjunct.SubscriptExpressionAdjunct;

import net.sf.saxon.expr.parser.RebindingMap;

/**
 * Stand-in for the engine's E[N], the item at a position: a filter by a number.
 */
public class SubscriptExpression extends FilterExpression {

  /**
   * @param base      The items.
   * @param subscript The position.
   */
  public SubscriptExpression(Expression base, Expression subscript) {
    super(base, subscript);
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new SubscriptExpression(getBase().copy(rebindings), getFilter().copy(rebindings));
  }

  @Override
  protected StreamingAdjunct getStreamingAdjunct() {
    return new SubscriptExpressionAdjunct();
  }
}
