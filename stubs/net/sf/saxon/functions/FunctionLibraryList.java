// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.functions;

import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.trans.SymbolicName;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's list of function libraries, searched in order.
 */
public class FunctionLibraryList implements FunctionLibrary {

  private final List<FunctionLibrary> libraries = new ArrayList<>();

  /**
   * @param library A library, searched after those added before it.
   */
  public void addFunctionLibrary(FunctionLibrary library) {
    libraries.add(library);
  }

  /**
   * @return The libraries, in the order they are searched.
   */
  public List<FunctionLibrary> getLibraryList() {
    return libraries;
  }

  @Override
  public Expression bind(SymbolicName.F functionName, Expression[] staticArgs, StaticContext env, List<String> reasons)
      throws XPathException {
    for (FunctionLibrary library : libraries) {
      Expression call = library.bind(functionName, staticArgs, env, reasons);
      if (call != null) {
        return call;
      }
    }
    return null;
  }

  @Override
  public FunctionLibrary copy() {
    FunctionLibraryList copy = new FunctionLibraryList();
    for (FunctionLibrary library : libraries) {
      copy.addFunctionLibrary(library.copy());
    }
    return copy;
  }
}
