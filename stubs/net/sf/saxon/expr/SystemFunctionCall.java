// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import com.welromex.ee.bytecode.ContainsCompiler;
import com.welromex.ee.bytecode.ExpressionCompiler;
import com.welromex.ee.stream.adjunct.RootAdjunct;
import com.welromex.ee.stream.adjunct.SnapshotFnAdjunct;
import com.welromex.ee.stream.adjunct.StreamingAdjunct;
import com.welromex.ee.stream.adjunct.StringFnAdjunct;
import com.welromex.ee.stream.adjunct.SubsequenceAdjunct;
import com.welromex.ee.stream.adjunct.TraceAdjunct;
import com.welromex.ee.stream.adjunct.TreatFnAdjunct;

import java.util.Arrays;

import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.functions.Contains;
import net.sf.saxon.functions.Root_1;
import net.sf.saxon.functions.SnapshotFn;
import net.sf.saxon.functions.String_1;
import net.sf.saxon.functions.Subsequence_2;
import net.sf.saxon.functions.SystemFunction;
import net.sf.saxon.functions.Trace;
import net.sf.saxon.functions.TreatFn;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.SequenceTool;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's call of a built-in function.
 */
public class SystemFunctionCall extends FunctionCall {

  private final SystemFunction target;

  /**
   * @param target    The function.
   * @param arguments The arguments.
   */
  public SystemFunctionCall(SystemFunction target, Expression[] arguments) {
    super(arguments);
    this.target = target;
  }

  /**
   * @return The function.
   */
  public SystemFunction getTargetFunction() {
    return target;
  }

  /**
   * @return The name of the function.
   */
  public StructuredQName getFunctionName() {
    return target.getFunctionName();
  }

  /**
   * @return The name of the function with its prefix, as fn:contains.
   */
  public String getDisplayName() {
    return getFunctionName().getDisplayName();
  }

  @Override
  public boolean isCallOn(Class<? extends SystemFunction> function) {
    return function.isInstance(target);
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    Expression[] arguments = getArguments();
    for (int i = 0; i < arguments.length; i++) {
      arguments[i] = arguments[i].copy(rebindings);
    }
    SystemFunctionCall copy = new SystemFunctionCall(target, arguments);
    copy.setRetainedStaticContext(getRetainedStaticContext());
    return copy;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof SystemFunctionCall && ((SystemFunctionCall) obj).target.getClass() == target.getClass()
        && Arrays.equals(((SystemFunctionCall) obj).getArguments(), getArguments());
  }

  @Override
  public int hashCode() {
    return target.getClass().hashCode() ^ Arrays.hashCode(getArguments());
  }

  @Override
  public void export(ExpressionPresenter out) throws XPathException {
    out.startElement("fn");
    out.emitAttribute("name", getDisplayName());
    for (Expression argument : getArguments()) {
      argument.export(out);
    }
    out.endElement();
  }

  @Override
  public SequenceIterator<? extends Item> iterate(XPathContext context) throws XPathException {
    // This stub grounds every argument in full before it calls the function, where Saxon passes
    // the arguments as lazy sequences.
    Sequence[] values = new Sequence[getArity()];
    for (int i = 0; i < values.length; i++) {
      values[i] = SequenceTool.toGroundedValue(getArg(i).iterate(context));
    }
    return target.call(context, values).iterate();
  }

  /**
   * @return For treat-as, the cardinality of the required type; otherwise any number of items.
   */
  @Override
  protected int computeCardinality() {
    return target instanceof TreatFn ? ((TreatFn) target).getRequiredType().getCardinality() : super.computeCardinality();
  }

  @Override
  public ExpressionCompiler getExpressionCompiler() {
    return target instanceof Contains ? new ContainsCompiler() : null;
  }

  @Override
  protected StreamingAdjunct getStreamingAdjunct() {
    return target instanceof Subsequence_2 ? new SubsequenceAdjunct() : target instanceof Trace ? new TraceAdjunct()
        : target instanceof String_1 ? new StringFnAdjunct() : target instanceof SnapshotFn ? new SnapshotFnAdjunct()
        : target instanceof TreatFn ? new TreatFnAdjunct() : target instanceof Root_1 ? new RootAdjunct()
        : super.getStreamingAdjunct();
  }
}
