// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.instruct;

import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.ContextMappingIterator;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.XPathContextMinor;
import net.sf.saxon.expr.elab.Elaborator;
import net.sf.saxon.expr.elab.PullElaborator;
import net.sf.saxon.expr.elab.PullEvaluator;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's xsl:for-each: the action evaluated with each selected item as the
 * focus, one after the other.
 */
public class ForEach extends Expression {

  /** The items selected. */
  protected final Operand selectOp;
  /** The action. */
  protected final Operand actionOp;
  /** The number of threads, or <code>null</code>. */
  protected final Operand threadsOp;
  /** <code>true</code> if the action holds a tail call. */
  protected final boolean containsTailCall;
  private boolean instruction;

  /**
   * @param select           The items selected.
   * @param action           The action.
   * @param containsTailCall <code>true</code> if the action holds a tail call.
   * @param threads          The number of threads, or <code>null</code>.
   */
  public ForEach(Expression select, Expression action, boolean containsTailCall, Expression threads) {
    this.selectOp = new Operand(this, select);
    this.actionOp = new Operand(this, action);
    this.threadsOp = threads == null ? null : new Operand(this, threads);
    this.containsTailCall = containsTailCall;
  }

  /**
   * @return The items selected.
   */
  public Expression getSelect() {
    return selectOp.getChildExpression();
  }

  /**
   * @return The items selected.
   */
  public Expression getSelectExpression() {
    return getSelect();
  }

  /**
   * @return The action.
   */
  public Expression getAction() {
    return actionOp.getChildExpression();
  }

  /**
   * @return The action.
   */
  public Expression getActionExpression() {
    return getAction();
  }

  /**
   * @return The number of threads, or <code>null</code>.
   */
  public Expression getThreads() {
    return threadsOp == null ? null : threadsOp.getChildExpression();
  }

  /**
   * @param instruction <code>true</code> if the expression is an XSLT instruction.
   */
  public void setInstruction(boolean instruction) {
    this.instruction = instruction;
  }

  /**
   * @return <code>true</code> if the expression is an XSLT instruction.
   */
  public boolean isInstruction() {
    return instruction;
  }

  /**
   * @param config The configuration.
   * @return <code>false</code>: the base edition runs on one thread.
   */
  public boolean isMultiThreaded(Configuration config) {
    return false;
  }

  /**
   * Writes the threads operand: the base edition has none to write.
   *
   * @param out Where the expression is written.
   * @throws XPathException If writing fails.
   */
  protected void explainThreads(ExpressionPresenter out) throws XPathException {
  }

  @Override
  public Iterable<Operand> operands() {
    List<Operand> operands = new ArrayList<>(List.of(selectOp, actionOp));
    if (threadsOp != null) {
      operands.add(threadsOp);
    }
    return operands;
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    ForEach copy = new ForEach(getSelect().copy(rebindings), getAction().copy(rebindings), containsTailCall,
        threadsOp == null ? null : getThreads().copy(rebindings));
    copy.setInstruction(instruction);
    return copy;
  }

  @Override
  public Elaborator getElaborator() {
    return new PullElaborator() {
      @Override
      public PullEvaluator elaborateForPull() {
        PullEvaluator select = getSelect().makeElaborator().elaborateForPull();
        PullEvaluator action = getAction().makeElaborator().elaborateForPull();
        return context -> {
          XPathContextMinor focus = context.newMinorContext();
          focus.trackFocus(select.iterate(context));
          return new ContextMappingIterator(focus, action);
        };
      }
    };
  }
}
