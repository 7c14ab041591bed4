// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.lib;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

/**
 * A helper of the stand-in: a JAXP error listener that passes over warnings and throws errors, so
 * that the JDK's parser and XSLT processor stop at the first error without printing it.
 */
public class StrictErrorListener implements ErrorListener {

  @Override
  public void warning(TransformerException exception) {
  }

  @Override
  public void error(TransformerException exception) throws TransformerException {
    throw exception;
  }

  @Override
  public void fatalError(TransformerException exception) throws TransformerException {
    throw exception;
  }
}
