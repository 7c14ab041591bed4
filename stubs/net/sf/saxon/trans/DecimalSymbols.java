// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.trans;

import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trace.ExpressionPresenter;

/**
 * Stand-in for the engine's decimal format: the stand-in's compiler makes only the default one.
 */
public class DecimalSymbols {

  /**
   * @param name      The name of the format, <code>null</code> for the default one.
   * @param presenter Where the package is written.
   */
  public void export(StructuredQName name, ExpressionPresenter presenter) {
    presenter.startElement("decimalFormat");
    if (name != null) {
      presenter.emitAttribute("name", name);
    }
    presenter.endElement();
  }
}
