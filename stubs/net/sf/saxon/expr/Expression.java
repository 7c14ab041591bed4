// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import java.util.Collections;

import net.sf.saxon.expr.elab.Elaborator;
import net.sf.saxon.expr.instruct.TailCall;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;
import net.sf.saxon.expr.parser.ExpressionVisitor;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's expression: a node of an expression tree, with its operands, its
 * parent and its location, evaluated through the evaluators its elaborator makes.
 */
public abstract class Expression {

  private Expression parentExpression;
  private Location location;

  /**
   * @return The expression this one is an operand of, or <code>null</code>.
   */
  public Expression getParentExpression() {
    return parentExpression;
  }

  /**
   * @param parent The expression this one is an operand of.
   */
  public void setParentExpression(Expression parent) {
    this.parentExpression = parent;
  }

  /**
   * @return The location, or <code>null</code>.
   */
  public Location getLocation() {
    return location;
  }

  /**
   * @param location The location.
   */
  public void setLocation(Location location) {
    this.location = location;
  }

  /**
   * @return The operands: none unless a subclass has some.
   */
  public Iterable<Operand> operands() {
    return Collections.emptyList();
  }

  /**
   * @param visitor     The visitor.
   * @param contextInfo What is known of the context item.
   * @return The optimized expression: the stand-in rewrites nothing, so this one.
   * @throws XPathException A static error.
   */
  public Expression optimize(ExpressionVisitor visitor, ContextItemStaticInfo contextInfo) throws XPathException {
    return this;
  }

  /**
   * @param rebindings Variable bindings to replace in the copy.
   * @return A copy of the expression.
   */
  public abstract Expression copy(RebindingMap rebindings);

  /**
   * @return The name of the expression in diagnostics.
   */
  public String getExpressionName() {
    return getClass().getSimpleName();
  }

  /**
   * @return How the expression is best evaluated: by iterating (2).
   */
  public int getImplementationMethod() {
    return 2;
  }

  /**
   * @return A new elaborator of this expression.
   */
  public Elaborator makeElaborator() {
    Elaborator elaborator = getElaborator();
    elaborator.setExpression(this);
    return elaborator;
  }

  /**
   * @return A new elaborator, not yet bound to the expression.
   */
  public abstract Elaborator getElaborator();

  /**
   * @param context The dynamic context.
   * @return The items of the value.
   * @throws XPathException A dynamic error.
   */
  public SequenceIterator<? extends Item> iterate(XPathContext context) throws XPathException {
    return makeElaborator().elaborateForPull().iterate(context);
  }

  /**
   * @param context The dynamic context.
   * @return The string value, "" for the empty sequence.
   * @throws XPathException A dynamic error.
   */
  public CharSequence evaluateAsString(XPathContext context) throws XPathException {
    return makeElaborator().elaborateForString(true).eval(context);
  }

  /**
   * Writes the expression: an element named as the expression, holding its operands.
   *
   * @param out Where it is written.
   * @throws XPathException If writing fails.
   */
  public void export(ExpressionPresenter out) throws XPathException {
    out.startElement(getExpressionName());
    for (Operand operand : operands()) {
      operand.getChildExpression().export(out);
    }
    out.endElement();
  }

  /**
   * @param tailCall A tail call, or <code>null</code>.
   * @throws XPathException A dynamic error.
   */
  public static void dispatchTailCall(TailCall tailCall) throws XPathException {
    while (tailCall != null) {
      tailCall = tailCall.processLeavingTail();
    }
  }
}
