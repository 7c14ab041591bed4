// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.instruct;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.XPathContextMajor;
import net.sf.saxon.expr.parser.ExpressionTool;
import net.sf.saxon.om.Function;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's function declared in a stylesheet or query: its body and the slots of
 * its parameters.
 */
public class UserFunction extends ComponentCode implements Function {

  private StructuredQName name;
  private Expression body;
  private int[] parameterSlots = new int[0];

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
   * @param body The expression the function evaluates.
   */
  public void setBody(Expression body) {
    this.body = body;
  }

  /**
   * @param parameterSlots The slots of the parameters in the function's stack frame, in order.
   */
  public void setParameterSlots(int... parameterSlots) {
    this.parameterSlots = parameterSlots;
  }

  /**
   * @return The number of parameters.
   */
  public int getArity() {
    return parameterSlots.length;
  }

  /**
   * Binds the arguments to the parameters in the context's frame, then evaluates the body there.
   */
  @Override
  public Sequence<?> call(XPathContext context, Sequence[] arguments) throws XPathException {
    for (int i = 0; i < parameterSlots.length; i++) {
      context.setLocalVariable(parameterSlots[i], arguments[i]);
    }
    return ExpressionTool.eagerEvaluate(body, context);
  }

  /**
   * @param context The caller's context.
   * @return The context in which the function's body runs.
   */
  public XPathContextMajor makeNewContext(XPathContext context) {
    return context.newCleanContext();
  }

  /**
   * @return <code>true</code>: the stand-in's functions declare no parameter types, so any
   *         argument may be a node.
   */
  public boolean acceptsNodesWithoutAtomization() {
    return true;
  }
}
