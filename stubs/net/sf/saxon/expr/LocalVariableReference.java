// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.expr.flwor.LocalVariableBinding;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's reference to a local variable, exported with its slot.
 */
public class LocalVariableReference extends VariableReference {

  /**
   * @param binding The binding referred to.
   */
  public LocalVariableReference(LocalBinding binding) {
    super(binding);
  }

  @Override
  public LocalBinding getBinding() {
    return (LocalBinding) super.getBinding();
  }

  /**
   * @param binding A binding that takes the place of the one referred to.
   */
  public void fixup(LocalVariableBinding binding) {
    setBinding(binding);
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new LocalVariableReference(getBinding());
  }

  @Override
  public void export(ExpressionPresenter out) throws XPathException {
    out.startElement("varRef");
    out.emitAttribute("name", getVariableName());
    out.emitAttribute("slot", String.valueOf(getBinding().getLocalSlotNumber()));
    out.endElement();
  }
}
