// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.s9api;

import java.io.OutputStream;
import java.util.Collections;

import net.sf.saxon.style.StylesheetPackage;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's compiled stylesheet; the JDK compiled it.
 */
public class XsltExecutable {

  private final String targetEdition;
  private final StylesheetPackage stylesheetPackage;

  /**
   * @param targetEdition     The edition it is compiled for.
   * @param stylesheetPackage The package it exports, <code>null</code> for an edition that cannot export.
   */
  XsltExecutable(String targetEdition, StylesheetPackage stylesheetPackage) {
    this.targetEdition = targetEdition;
    this.stylesheetPackage = stylesheetPackage;
  }

  /**
   * Exports the package, with the target edition as the presenter's "target" option.
   *
   * @param destination Where the export goes.
   * @throws SaxonApiException Without a package; or caused by the package's failure.
   */
  public void export(OutputStream destination) throws SaxonApiException {
    if (stylesheetPackage == null) {
      throw new SaxonApiException("Exporting a stylesheet for " + targetEdition + " requires the Enterprise Edition");
    }
    try {
      stylesheetPackage.export(new ExpressionPresenter(destination, Collections.singletonMap("target", targetEdition)));
    } catch (XPathException e) {
      throw new SaxonApiException(e);
    }
  }
}
