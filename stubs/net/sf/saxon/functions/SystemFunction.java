// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.functions;

import java.util.Map;
import java.util.function.Supplier;

import net.sf.saxon.expr.Callable;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.SystemFunctionCall;
import net.sf.saxon.expr.parser.RetainedStaticContext;
import net.sf.saxon.lib.NamespaceConstant;
import net.sf.saxon.om.StructuredQName;

/**
 * Stand-in for the engine's base of built-in functions.
 */
public abstract class SystemFunction implements Callable {

  private RetainedStaticContext retainedStaticContext;

  /**
   * @param retainedStaticContext The static context of the call, kept for run time.
   */
  public void setRetainedStaticContext(RetainedStaticContext retainedStaticContext) {
    this.retainedStaticContext = retainedStaticContext;
  }

  /**
   * @return The static context of the call, kept for run time.
   */
  public RetainedStaticContext getRetainedStaticContext() {
    return retainedStaticContext;
  }

  private static final Map<String, Supplier<SystemFunction>> FUNCTIONS = Map.ofEntries(
      Map.entry("contains#2", Contains::new), Map.entry("tokenize#1", Tokenize_1::new),
      Map.entry("tokenize#2", Tokenize_3::new), Map.entry("tokenize#3", Tokenize_3::new),
      Map.entry("string#1", String_1::new), Map.entry("starts-with#2", StartsWith::new),
      Map.entry("ends-with#2", EndsWith::new), Map.entry("replace#3", Replace::new), Map.entry("count#1", Count::new),
      Map.entry("root#1", Root_1::new), Map.entry("snapshot#1", SnapshotFn::new));

  private String name;

  /**
   * @param name      The local name of a function of the functions namespace that the stand-in
   *                  implements: contains#2, tokenize#1, #2 and #3, string#1, starts-with#2,
   *                  ends-with#2, replace#3, count#1, root#1, snapshot#1.
   * @param rsc       The static context of the call.
   * @param arguments The arguments.
   * @return A call of the function, or <code>null</code> if the stand-in has no such function.
   */
  public static Expression makeCall(String name, RetainedStaticContext rsc, Expression... arguments) {
    Supplier<SystemFunction> function = FUNCTIONS.get(name + "#" + arguments.length);
    if (function == null) {
      return null;
    }
    SystemFunction target = function.get();
    target.name = name;
    target.setRetainedStaticContext(rsc);
    SystemFunctionCall call = new SystemFunctionCall(target, arguments);
    call.setRetainedStaticContext(rsc);
    return call;
  }

  /**
   * @return The name of the function, in the functions namespace.
   */
  public StructuredQName getFunctionName() {
    return new StructuredQName("fn", NamespaceConstant.FN, name);
  }

  /**
   * @param arguments The arguments of a call.
   * @return The special properties of the call's result, as bits: none for a function in general.
   */
  public int getSpecialProperties(Expression[] arguments) {
    return 0;
  }
}
