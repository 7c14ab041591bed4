// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import com.welromex.ee.stream.adjunct.RootExpressionAdjunct;
import com.welromex.ee.stream.adjunct.StreamingAdjunct;

import net.sf.saxon.expr.parser.RebindingMap;

/**
 * Stand-in for the engine's expression "/", the root of the context node's tree; the stand-in
 * gives only its streaming adjunct.
 */
public class RootExpression extends Expression {

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new RootExpression();
  }

  @Override
  protected StreamingAdjunct getStreamingAdjunct() {
    return new RootExpressionAdjunct();
  }
}
