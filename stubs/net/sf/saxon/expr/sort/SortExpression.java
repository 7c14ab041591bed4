// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.sort;

import com.welromex.ee.stream.adjunct.SortExpressionAdjunct;
import com.welromex.ee.stream.adjunct.StreamingAdjunct;

import java.util.List;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.parser.RebindingMap;

/**
 * A sort of a sequence by its sort keys; the stand-in analyses it and does not evaluate it.
 */
public class SortExpression extends Expression {

  private final Operand base;
  private final SortKeyDefinitionList sortKeys;

  public SortExpression(Expression base, SortKeyDefinitionList sortKeys) {
    this.base = new Operand(this, base);
    this.sortKeys = sortKeys;
  }

  public Expression getBaseExpression() {
    return base.getChildExpression();
  }

  public Operand getBaseOperand() {
    return base;
  }

  public SortKeyDefinitionList getSortKeyDefinitionList() {
    return sortKeys;
  }

  @Override
  public Iterable<Operand> operands() {
    return List.of(base);
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new SortExpression(getBaseExpression().copy(rebindings), (SortKeyDefinitionList) sortKeys.copy(rebindings));
  }

  @Override
  protected StreamingAdjunct getStreamingAdjunct() {
    return new SortExpressionAdjunct();
  }
}
