// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.trans;

import net.sf.saxon.s9api.Location;
import net.sf.saxon.s9api.XmlProcessingError;

/**
 * Stand-in for the engine's error made from an exception.
 */
public class XmlProcessingException implements XmlProcessingError {

  private boolean warning;

  private final XPathException exception;
  private boolean alreadyReported;

  /**
   * @param exception The exception.
   */
  public XmlProcessingException(XPathException exception) {
    this.exception = exception;
  }

  /**
   * @return The exception.
   */
  public XPathException getXPathException() {
    return exception;
  }

  @Override
  public String getMessage() {
    return exception.getMessage();
  }

  @Override
  public Location getLocation() {
    return exception.getLocator();
  }

  @Override
  public boolean isWarning() {
    return warning;
  }

  /**
   * @param warning <code>true</code> for a warning.
   */
  public void setWarning(boolean warning) {
    this.warning = warning;
  }

  @Override
  public Throwable getCause() {
    return exception.getCause();
  }

  @Override
  public boolean isAlreadyReported() {
    return alreadyReported;
  }

  @Override
  public void setAlreadyReported(boolean reported) {
    this.alreadyReported = reported;
  }
}
