// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.Configuration;
import net.sf.saxon.functions.FunctionLibrary;

/**
 * Stand-in for the engine's static context of an expression.
 */
public interface StaticContext {

  /**
   * @return The configuration.
   */
  Configuration getConfiguration();

  /**
   * @return The functions that calls bind to.
   */
  FunctionLibrary getFunctionLibrary();

  /**
   * @return The package the expression belongs to.
   */
  PackageData getPackageData();
}
