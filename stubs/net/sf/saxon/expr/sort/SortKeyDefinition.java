// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.sort;

import java.util.List;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.parser.RebindingMap;

/**
 * A sort key: the expression whose value orders the items.
 */
public class SortKeyDefinition extends Expression {

  private final Operand sortKey;

  public SortKeyDefinition(Expression sortKey) {
    this.sortKey = new Operand(this, sortKey);
  }

  @Override
  public Iterable<Operand> operands() {
    return List.of(sortKey);
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new SortKeyDefinition(sortKey.getChildExpression().copy(rebindings));
  }
}
