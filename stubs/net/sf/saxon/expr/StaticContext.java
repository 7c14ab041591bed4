// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.expr.parser.RetainedStaticContext;
import net.sf.saxon.functions.FunctionLibrary;
import net.sf.saxon.om.NamespaceResolver;
import net.sf.saxon.om.StructuredQName;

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

  /**
   * @return The namespaces in scope, the default one for element names.
   */
  NamespaceResolver getNamespaceResolver();

  /**
   * @param name The name of a variable.
   * @return Its declaration in the context, or <code>null</code> if there is none.
   */
  Binding bindVariable(StructuredQName name);

  /**
   * @return The version of XPath, times ten.
   */
  int getXPathVersion();

  /**
   * @return The part of the context that is kept for run time.
   */
  RetainedStaticContext makeRetainedStaticContext();

  /**
   * @param message  A warning found while compiling.
   * @param location Where.
   */
  void issueWarning(String message, Location location);
}
