// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.instruct;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.XPathContextMajor;
import net.sf.saxon.om.Function;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's function declared in a stylesheet or query; the stand-in holds no body.
 */
public class UserFunction extends ComponentCode implements Function {

  private StructuredQName name;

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
   * @return Never: the stand-in's functions have no body to evaluate.
   */
  @Override
  public Sequence<?> call(XPathContext context, Sequence[] arguments) throws XPathException {
    throw new XPathException("The function " + name.getDisplayName() + " has no body in the stand-in", "XTDE0041");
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
