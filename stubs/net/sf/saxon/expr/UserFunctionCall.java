// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.welromex.ee.bytecode.ExpressionCompiler;
import com.welromex.ee.bytecode.UserFunctionCallCompiler;
import com.welromex.ee.stream.adjunct.StreamingAdjunct;
import com.welromex.ee.stream.adjunct.UserFunctionCallAdjunct;

import net.sf.saxon.expr.instruct.UserFunction;
import net.sf.saxon.expr.parser.ExpressionTool;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's call of a user-declared function, by name and arguments.
 */
public class UserFunctionCall extends Expression implements ContextOriginator {

  private StructuredQName name;
  private UserFunction function;
  private int bindingSlot = -1;
  private int[] argumentEvaluationModes;
  private final List<Operand> arguments = new ArrayList<>();

  /**
   * @param name The name of the function.
   */
  public void setFunctionName(StructuredQName name) {
    this.name = name;
  }

  /**
   * @return The name of the function.
   */
  public StructuredQName getFunctionName() {
    return name;
  }

  /**
   * @param arguments The arguments.
   */
  public void setArguments(Expression[] arguments) {
    this.arguments.clear();
    for (Expression argument : arguments) {
      this.arguments.add(new Operand(this, argument));
    }
  }

  @Override
  public Iterable<Operand> operands() {
    return arguments;
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    UserFunctionCall copy = new UserFunctionCall();
    copy.setFunctionName(name);
    Expression[] copies = new Expression[arguments.size()];
    for (int i = 0; i < copies.length; i++) {
      copies[i] = arguments.get(i).getChildExpression().copy(rebindings);
    }
    copy.setArguments(copies);
    return copy;
  }

  @Override
  public void export(ExpressionPresenter out) throws XPathException {
    out.startElement("ufCall");
    out.emitAttribute("name", name);
    for (Operand argument : arguments) {
      argument.getChildExpression().export(out);
    }
    out.endElement();
  }

  /**
   * Calls the function, bound through the calling component or else directly, with the values of
   * the arguments, in a new context.
   */
  @Override
  public SequenceIterator<? extends Item> iterate(XPathContext context) throws XPathException {
    Sequence[] values = new Sequence[arguments.size()];
    for (int i = 0; i < values.length; i++) {
      values[i] = ExpressionTool.eagerEvaluate(getArg(i), context);
    }
    UserFunction target = bindingSlot >= 0 ? (UserFunction) context.getTargetComponent(bindingSlot).getCode() : function;
    return target.call(target.makeNewContext(context), values).iterate();
  }

  public UserFunction getFunction() {
    return function;
  }

  public void setFunction(UserFunction function) {
    this.function = function;
  }

  /**
   * @return The slot of the target in the calling component's bindings, or -1 when the call is
   *         bound to its function directly.
   */
  public int getBindingSlot() {
    return bindingSlot;
  }

  public int getArity() {
    return arguments.size();
  }

  public Expression getArg(int i) {
    return arguments.get(i).getChildExpression();
  }

  /**
   * The stand-in makes no tail calls.
   */
  public boolean isRecursiveTailCall() {
    return false;
  }

  public int[] getArgumentEvaluationModes() {
    return argumentEvaluationModes;
  }

  /**
   * Every argument is evaluated eagerly.
   */
  public void computeArgumentEvaluationModes() {
    argumentEvaluationModes = new int[arguments.size()];
    Arrays.fill(argumentEvaluationModes, EVALUATE_METHOD);
  }

  @Override
  public ExpressionCompiler getExpressionCompiler() {
    return new UserFunctionCallCompiler();
  }

  @Override
  protected StreamingAdjunct getStreamingAdjunct() {
    return new UserFunctionCallAdjunct();
  }
}
