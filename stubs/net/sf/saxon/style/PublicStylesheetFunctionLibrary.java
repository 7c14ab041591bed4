// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.style;

import java.util.List;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.functions.FunctionLibrary;
import net.sf.saxon.trans.SymbolicName;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's view of a library of stylesheet functions that binds only the public
 * ones; the stand-in's functions have no visibility, so all are.
 */
public class PublicStylesheetFunctionLibrary implements FunctionLibrary {

  private final FunctionLibrary base;

  /**
   * @param base The library.
   */
  public PublicStylesheetFunctionLibrary(FunctionLibrary base) {
    this.base = base;
  }

  @Override
  public Expression bind(SymbolicName.F functionName, Expression[] staticArgs, StaticContext env, List<String> reasons)
      throws XPathException {
    return base.bind(functionName, staticArgs, env, reasons);
  }

  @Override
  public FunctionLibrary copy() {
    return new PublicStylesheetFunctionLibrary(base.copy());
  }
}
