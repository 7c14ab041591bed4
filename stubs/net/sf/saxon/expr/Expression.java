// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import com.welromex.ee.bytecode.ExpressionCompiler;
import com.welromex.ee.stream.Posture;
import com.welromex.ee.stream.PostureAndSweep;
import com.welromex.ee.stream.Sweep;
import com.welromex.ee.stream.adjunct.StreamingAdjunct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sf.saxon.evpull.EventIterator;
import net.sf.saxon.Configuration;
import net.sf.saxon.expr.elab.Elaborator;
import net.sf.saxon.expr.elab.PullElaborator;
import net.sf.saxon.expr.elab.PullEvaluator;
import net.sf.saxon.expr.instruct.TailCall;
import net.sf.saxon.functions.SystemFunction;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;
import net.sf.saxon.expr.parser.ExpressionTool;
import net.sf.saxon.expr.parser.ExpressionVisitor;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.expr.parser.RetainedStaticContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.pattern.Pattern;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.AnyItemType;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.value.SequenceType;

/**
 * Stand-in for the engine's expression: a node of an expression tree, with its operands, its
 * parent and its location, evaluated through the evaluators its elaborator makes.
 */
public abstract class Expression {

  /** Evaluated best to one item. */
  public static final int EVALUATE_METHOD = 1;
  /** Evaluated best by iterating. */
  public static final int ITERATE_METHOD = 2;
  /** Evaluated best by writing to an outputter. */
  public static final int PROCESS_METHOD = 4;

  private Expression parentExpression;
  private Location location;
  private RetainedStaticContext retainedStaticContext;
  private PostureAndSweep postureAndSweep;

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
   * @return The static context kept for run time, or <code>null</code>.
   */
  public RetainedStaticContext getRetainedStaticContext() {
    return retainedStaticContext;
  }

  /**
   * @param retainedStaticContext The static context kept for run time.
   */
  public void setRetainedStaticContext(RetainedStaticContext retainedStaticContext) {
    this.retainedStaticContext = retainedStaticContext;
  }

  /**
   * @return The package the expression is in.
   */
  public PackageData getPackageData() {
    return retainedStaticContext.getPackageData();
  }

  /**
   * @return The operands: none unless a subclass has some.
   */
  public Iterable<Operand> operands() {
    return Collections.emptyList();
  }

  /**
   * @param operands Operands, some <code>null</code>.
   * @return Those that are not <code>null</code>.
   */
  protected List<Operand> operandList(Operand... operands) {
    List<Operand> list = new ArrayList<>();
    for (Operand operand : operands) {
      if (operand != null) {
        list.add(operand);
      }
    }
    return list;
  }

  /**
   * Type-checks the operands, then the expression: the stand-in has no rule of its own here.
   *
   * @param visitor     The visitor.
   * @param contextInfo What is known of the context item.
   * @return The checked expression.
   * @throws XPathException A static error.
   */
  public Expression typeCheck(ExpressionVisitor visitor, ContextItemStaticInfo contextInfo) throws XPathException {
    typeCheckChildren(visitor, contextInfo);
    return this;
  }

  /**
   * @param visitor     The visitor.
   * @param contextInfo What is known of the context item.
   * @throws XPathException A static error.
   */
  protected void typeCheckChildren(ExpressionVisitor visitor, ContextItemStaticInfo contextInfo) throws XPathException {
    for (Operand operand : operands()) {
      operand.setChildExpression(operand.getChildExpression().typeCheck(visitor, contextInfo));
    }
  }

  /**
   * @return The static item type: any item unless a subclass knows better.
   */
  public ItemType getItemType() {
    return AnyItemType.getInstance();
  }

  /**
   * @param child An expression that becomes an operand of this one.
   */
  public void adoptChildExpression(Expression child) {
    child.setParentExpression(this);
  }

  /**
   * @param function A class of built-in function.
   * @return <code>true</code> for a call on a function of that class.
   */
  public boolean isCallOn(Class<? extends SystemFunction> function) {
    return false;
  }

  /**
   * @param context The dynamic context.
   * @return The effective boolean value.
   * @throws XPathException A dynamic error, or FORG0006.
   */
  public boolean effectiveBooleanValue(XPathContext context) throws XPathException {
    return ExpressionTool.effectiveBooleanValue(iterate(context));
  }

  /**
   * @return The static type: the item type and the cardinality.
   */
  public SequenceType getStaticType() {
    return SequenceType.makeSequenceType(getItemType(), getCardinality());
  }

  /**
   * Simplifies the operands: the stand-in has no rewrite of its own here.
   *
   * @return The simplified expression.
   * @throws XPathException A static error.
   */
  public Expression simplify() throws XPathException {
    for (Operand operand : operands()) {
      operand.setChildExpression(operand.getChildExpression().simplify());
    }
    return this;
  }

  /**
   * @return The static cardinality.
   */
  public int getCardinality() {
    return computeCardinality();
  }

  /**
   * @return The static cardinality: any number of items unless a subclass knows better.
   */
  protected int computeCardinality() {
    return 57344;
  }

  /**
   * @return <code>true</code> for an updating expression.
   */
  public boolean isUpdatingExpression() {
    return false;
  }

  /**
   * Checks that the operands are used where updating expressions may or may not be.
   *
   * @throws XPathException XUST0001 or XUST0002.
   */
  public void checkForUpdatingSubexpressions() throws XPathException {
    for (Operand operand : operands()) {
      operand.getChildExpression().checkForUpdatingSubexpressions();
    }
  }

  /**
   * Adds the updates of the expression to the list: an expression that is not updating has none,
   * and must give the empty sequence.
   *
   * @param context The dynamic context.
   * @param pul     The list.
   * @throws XPathException A dynamic error, or XUST0001 for a value.
   */
  public void evaluatePendingUpdates(XPathContext context, PendingUpdateList pul) throws XPathException {
    if (iterate(context).next() != null) {
      throw new XPathException(getExpressionName() + " is not an updating expression", "XUST0001");
    }
  }

  /**
   * @return The compiler of the expression to bytecode, or <code>null</code> for none.
   */
  public ExpressionCompiler getExpressionCompiler() {
    return null;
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
   * @return A new elaborator, not yet bound to the expression: one that iterates; an expression
   *         overrides this or {@link #iterate}, or else it is refused when evaluated.
   */
  public Elaborator getElaborator() {
    return new PullElaborator() {
      @Override
      public PullEvaluator elaborateForPull() {
        return context -> {
          try {
            if (getExpression().getClass().getMethod("iterate", XPathContext.class).getDeclaringClass() == Expression.class) {
              throw new XPathException(getExpression().getExpressionName() + " has no evaluation in the stand-in");
            }
          } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
          }
          return getExpression().iterate(context);
        };
      }
    };
  }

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
   * @return The first item, or <code>null</code>.
   * @throws XPathException A dynamic error.
   */
  public Item evaluateItem(XPathContext context) throws XPathException {
    return iterate(context).next();
  }

  /**
   * @param context The dynamic context.
   * @return The items of the value, as pull events.
   * @throws XPathException A dynamic error.
   */
  public EventIterator iterateEvents(XPathContext context) throws XPathException {
    return iterate(context)::next;
  }

  /**
   * Writes the items of the value to the context's receiver.
   *
   * @param context The dynamic context.
   * @throws XPathException A dynamic error.
   */
  public void process(XPathContext context) throws XPathException {
    SequenceIterator<? extends Item> items = iterate(context);
    for (Item item; (item = items.next()) != null;) {
      context.getReceiver().append(item);
    }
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

  /**
   * @return The bits of the context this expression depends on, as its operands do: the stand-in's
   *         own expressions that read the focus say so.
   */
  public int getDependencies() {
    int dependencies = 0;
    for (Operand operand : operands()) {
      dependencies |= operand.getChildExpression().getDependencies();
    }
    return dependencies;
  }

  /**
   * @return A short name of the expression, for messages.
   */
  public String toShortString() {
    return getExpressionName();
  }

  /**
   * @return The adjunct that knows how this kind of expression streams: the general one unless the
   *         expression names another.
   */
  protected StreamingAdjunct getStreamingAdjunct() {
    return new StreamingAdjunct();
  }

  /**
   * @param config     The configuration.
   * @param expression An expression.
   * @return The expression's streaming adjunct, set up for it.
   */
  public static StreamingAdjunct makeStreamingAdjunct(Configuration config, Expression expression) {
    StreamingAdjunct adjunct = expression.getStreamingAdjunct();
    adjunct.setConfiguration(config);
    adjunct.setExpression(expression);
    return adjunct;
  }

  /**
   * @return The posture and sweep of the expression, computed by its adjunct the first time and
   *         kept.
   */
  public PostureAndSweep getStreamability(boolean allowExtensions, ContextItemStaticInfo contextInfo, List<String> reasons) {
    if (postureAndSweep == null) {
      Configuration config = retainedStaticContext == null ? null : retainedStaticContext.getConfiguration();
      postureAndSweep = makeStreamingAdjunct(config, this).computeStreamability(allowExtensions, contextInfo, reasons);
    }
    return postureAndSweep;
  }

  public PostureAndSweep getPostureAndSweepIfKnown() {
    return postureAndSweep;
  }

  public void setPostureAndSweep(PostureAndSweep postureAndSweep) {
    this.postureAndSweep = postureAndSweep;
  }

  /**
   * @return The posture, once the streamability is known.
   */
  public Posture getPosture() {
    return postureAndSweep.getPosture();
  }

  /**
   * @return The sweep, once the streamability is known.
   */
  public Sweep getSweep() {
    return postureAndSweep.getSweep();
  }

  /**
   * @param config The configuration.
   * @return The pattern of the nodes the expression reads, or <code>null</code>.
   */
  public Pattern toStreamingPattern(Configuration config) {
    return makeStreamingAdjunct(config, this).toStreamingPattern(config);
  }
}
