// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.instruct;

import com.welromex.ee.stream.adjunct.ForEachGroupAdjunct;
import com.welromex.ee.stream.adjunct.StreamingAdjunct;

import java.util.List;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.OperandRole;
import net.sf.saxon.expr.OperandUsage;
import net.sf.saxon.expr.parser.RebindingMap;

/**
 * xsl:for-each-group: the population, the grouping key and the body evaluated for each group;
 * the stand-in streams it and does not evaluate it otherwise.
 */
public class ForEachGroup extends Expression {

  public static final int GROUP_BY = 0;
  public static final int GROUP_ADJACENT = 1;
  public static final int GROUP_STARTING = 2;
  public static final int GROUP_ENDING = 3;

  private final Operand select;
  private final Operand action;
  private final byte algorithm;
  private final Operand key;

  public ForEachGroup(Expression select, Expression action, byte algorithm, Expression key) {
    this.select = new Operand(this, select);
    this.action = new Operand(this, action, new OperandRole(OperandRole.USES_NEW_FOCUS, OperandUsage.TRANSMISSION));
    this.algorithm = algorithm;
    this.key = new Operand(this, key, new OperandRole(OperandRole.USES_NEW_FOCUS, OperandUsage.ABSORPTION));
  }

  public Expression getActionExpression() {
    return action.getChildExpression();
  }

  public Expression getGroupingKey() {
    return key.getChildExpression();
  }

  public byte getAlgorithm() {
    return algorithm;
  }

  @Override
  public Iterable<Operand> operands() {
    return List.of(select, action, key);
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new ForEachGroup(select.getChildExpression().copy(rebindings), getActionExpression().copy(rebindings),
        algorithm, getGroupingKey().copy(rebindings));
  }

  @Override
  protected StreamingAdjunct getStreamingAdjunct() {
    return new ForEachGroupAdjunct();
  }
}
