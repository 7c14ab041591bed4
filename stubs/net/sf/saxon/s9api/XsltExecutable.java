// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.s9api;

import java.io.OutputStream;

/**
 * Stand-in for the engine's compiled stylesheet; the JDK compiled it.
 */
public class XsltExecutable {

  private final String targetEdition;

  /**
   * @param targetEdition The edition it is compiled for.
   */
  XsltExecutable(String targetEdition) {
    this.targetEdition = targetEdition;
  }

  /**
   * Exporting needs the package export of the Enterprise Edition, which the stand-in does not have.
   *
   * @param destination Where the export goes.
   * @throws SaxonApiException Always: the stand-in cannot export.
   */
  public void export(OutputStream destination) throws SaxonApiException {
    throw new SaxonApiException("Exporting a stylesheet for " + targetEdition + " requires the Enterprise Edition");
  }
}
