// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's reference to a global variable by name, bound when the package is
 * linked; the stand-in evaluates none.
 */
public class GlobalVariableReference extends VariableReference {

  /**
   * @param name The name of the variable.
   */
  public GlobalVariableReference(StructuredQName name) {
    super(name);
  }

  /**
   * @return -1: the stand-in binds a global reference to its variable directly, not through a
   *         slot of the component.
   */
  public int getBindingSlot() {
    return -1;
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new GlobalVariableReference(getVariableName());
  }

  @Override
  public void export(ExpressionPresenter out) throws XPathException {
    out.startElement("gVarRef");
    out.emitAttribute("name", getVariableName());
    out.endElement();
  }
}
