// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.functions.registry;

import net.sf.saxon.lib.NamespaceConstant;

/**
 * Stand-in for the engine's set of the functions of XPath in XSLT 3.0.
 */
public final class XSLT30FunctionSet extends BuiltInFunctionSet {

  private static final XSLT30FunctionSet INSTANCE = new XSLT30FunctionSet();

  private XSLT30FunctionSet() {
  }

  /**
   * @return The set.
   */
  public static XSLT30FunctionSet getInstance() {
    return INSTANCE;
  }

  @Override
  public String getNamespace() {
    return NamespaceConstant.FN;
  }
}
