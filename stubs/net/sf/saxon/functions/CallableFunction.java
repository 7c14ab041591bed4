// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.functions;

import net.sf.saxon.expr.Callable;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Function;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.FunctionItemType;

/**
 * Stand-in for the engine's function item made from a callable.
 */
public class CallableFunction implements Function {

  private final int arity;
  private final Callable callable;

  /**
   * @param arity    The number of arguments.
   * @param callable What a call runs.
   * @param type     The type of the function.
   */
  public CallableFunction(int arity, Callable callable, FunctionItemType type) {
    this.arity = arity;
    this.callable = callable;
  }

  @Override
  public Sequence<?> call(XPathContext context, Sequence[] arguments) throws XPathException {
    if (arguments.length != arity) {
      throw new XPathException("The function takes " + arity + " arguments, not " + arguments.length, "XPTY0004");
    }
    return callable.call(context, arguments);
  }
}
