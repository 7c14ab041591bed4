// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Function;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.SequenceTool;
import net.sf.saxon.trans.XPathException;

/**
 * A call of a function known when the call is compiled.
 */
public class StaticFunctionCall extends FunctionCall {

  private final Function target;

  public StaticFunctionCall(Function target, Expression[] arguments) {
    super(arguments);
    this.target = target;
  }

  public Function getTargetFunction() {
    return target;
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    Expression[] arguments = getArguments();
    for (int i = 0; i < arguments.length; i++) {
      arguments[i] = arguments[i].copy(rebindings);
    }
    return new StaticFunctionCall(target, arguments);
  }

  @Override
  public SequenceIterator<? extends Item> iterate(XPathContext context) throws XPathException {
    Sequence[] values = new Sequence[getArity()];
    for (int i = 0; i < values.length; i++) {
      values[i] = SequenceTool.toGroundedValue(getArg(i).iterate(context));
    }
    return target.call(context, values).iterate();
  }
}
