// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import java.util.List;

import net.sf.saxon.expr.elab.Elaborator;
import net.sf.saxon.expr.elab.PullElaborator;
import net.sf.saxon.expr.elab.PullEvaluator;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.SequenceTool;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.value.SequenceType;

/**
 * Stand-in for the engine's let expression: its value is held in a slot of the local stack frame
 * while its action is evaluated.
 */
public class LetExpression extends Expression implements LocalBinding {

  private Operand sequenceOp;
  private Operand actionOp;
  private StructuredQName name;
  private int slotNumber = -999;
  private boolean needsEagerEvaluation;

  /**
   * @param name The name of the variable.
   */
  public void setVariableQName(StructuredQName name) {
    this.name = name;
  }

  @Override
  public StructuredQName getVariableQName() {
    return name;
  }

  /**
   * @param sequence The expression bound to the variable.
   */
  public void setSequence(Expression sequence) {
    sequenceOp = new Operand(this, sequence);
  }

  /**
   * @return The expression bound to the variable.
   */
  public Expression getSequence() {
    return sequenceOp.getChildExpression();
  }

  /**
   * @param action The expression the variable is in scope for.
   */
  public void setAction(Expression action) {
    actionOp = new Operand(this, action);
  }

  @Override
  public void setSlotNumber(int slotNumber) {
    this.slotNumber = slotNumber;
  }

  @Override
  public int getLocalSlotNumber() {
    return slotNumber;
  }

  /**
   * @return The type of the value bound.
   */
  @Override
  public SequenceType getRequiredType() {
    return sequenceOp.getChildExpression().getStaticType();
  }

  /**
   * @param eager <code>true</code> to evaluate the value before the action, as when threads read it.
   */
  public void setNeedsEagerEvaluation(boolean eager) {
    this.needsEagerEvaluation = eager;
  }

  /**
   * @return <code>true</code> if the value is evaluated before the action.
   */
  public boolean isNeedsEagerEvaluation() {
    return needsEagerEvaluation;
  }

  @Override
  public Iterable<Operand> operands() {
    return List.of(sequenceOp, actionOp);
  }

  @Override
  public ItemType getItemType() {
    return actionOp.getChildExpression().getItemType();
  }

  @Override
  public int computeCardinality() {
    return actionOp.getChildExpression().getCardinality();
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    LetExpression copy = new LetExpression();
    copy.setVariableQName(name);
    copy.setSequence(sequenceOp.getChildExpression().copy(rebindings));
    copy.setAction(actionOp.getChildExpression().copy(rebindings));
    copy.setSlotNumber(slotNumber);
    copy.setNeedsEagerEvaluation(needsEagerEvaluation);
    return copy;
  }

  @Override
  public void export(ExpressionPresenter out) throws XPathException {
    out.startElement("let");
    out.emitAttribute("var", name);
    out.emitAttribute("slot", String.valueOf(slotNumber));
    sequenceOp.getChildExpression().export(out);
    actionOp.getChildExpression().export(out);
    out.endElement();
  }

  /**
   * The stand-in evaluates every value before the action, eagerly or not.
   */
  @Override
  public Elaborator getElaborator() {
    return new PullElaborator() {
      @Override
      public PullEvaluator elaborateForPull() {
        PullEvaluator sequence = sequenceOp.getChildExpression().makeElaborator().elaborateForPull();
        PullEvaluator action = actionOp.getChildExpression().makeElaborator().elaborateForPull();
        return context -> {
          context.setLocalVariable(slotNumber, SequenceTool.toGroundedValue(sequence.iterate(context)));
          return action.iterate(context);
        };
      }
    };
  }
}
