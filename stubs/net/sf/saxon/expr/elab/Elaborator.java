// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.elab;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.UncheckedXPathException;

/**
 * Stand-in for the engine's elaborator: it turns its expression into evaluators; every form but
 * the one a subclass gives is made from pull evaluation.
 */
public abstract class Elaborator {

  private Expression expression;

  /**
   * @param expression The expression elaborated.
   */
  public void setExpression(Expression expression) {
    this.expression = expression;
  }

  /**
   * @return The expression elaborated.
   */
  public Expression getExpression() {
    return expression;
  }

  /**
   * @return An evaluator to an iterator.
   */
  public abstract PullEvaluator elaborateForPull();

  /**
   * @return An evaluator that writes each item to the outputter; an error in reading an item is
   *         thrown as the XPathException it carries.
   */
  public PushEvaluator elaborateForPush() {
    PullEvaluator pull = elaborateForPull();
    return (output, context) -> {
      SequenceIterator<? extends Item> items = pull.iterate(context);
      try {
        for (Item item; (item = items.next()) != null;) {
          output.append(item, getExpression().getLocation(), 0);
        }
      } catch (UncheckedXPathException e) {
        throw e.getXPathException();
      }
      return null;
    };
  }

  /**
   * @return An evaluator to the first item.
   */
  public ItemEvaluator elaborateForItem() {
    PullEvaluator pull = elaborateForPull();
    return context -> pull.iterate(context).next();
  }

  /**
   * @param zeroLengthWhenAbsent <code>true</code> to give "" for the empty sequence, else <code>null</code>.
   * @return An evaluator to the string values of the items, separated by spaces.
   */
  public StringEvaluator elaborateForString(boolean zeroLengthWhenAbsent) {
    PullEvaluator pull = elaborateForPull();
    return context -> {
      SequenceIterator<? extends Item> items = pull.iterate(context);
      Item item = items.next();
      if (item == null) {
        return zeroLengthWhenAbsent ? "" : null;
      }
      StringBuilder value = new StringBuilder(item.getStringValue());
      while ((item = items.next()) != null) {
        value.append(' ').append(item.getStringValue());
      }
      return value.toString();
    };
  }

  /**
   * @return Never: only updating expressions make updates.
   */
  public UpdateEvaluator elaborateForUpdate() {
    throw new UnsupportedOperationException(getExpression().getExpressionName() + " is not an updating expression");
  }
}
