// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.trans;

import javax.xml.transform.TransformerException;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.s9api.Location;
import net.sf.saxon.s9api.XmlProcessingError;

/**
 * Stand-in for the engine's error of a query or expression.
 */
public class XPathException extends TransformerException {

  private StructuredQName errorCode;
  private XPathContext context;
  private boolean globalError;

  /**
   * @param message The message.
   */
  public XPathException(String message) {
    super(message);
  }

  /**
   * @param cause The cause, whose message this takes.
   */
  public XPathException(Throwable cause) {
    super(cause);
  }

  /**
   * @param message The message.
   * @param cause   The cause.
   */
  public XPathException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * @param message   The message.
   * @param errorCode The local name of the error code in the standard error namespace.
   */
  public XPathException(String message, String errorCode) {
    this(message, errorCode, null);
  }

  /**
   * @param message   The message.
   * @param errorCode The local name of the error code in the standard error namespace, or <code>null</code>.
   * @param locator   The location, or <code>null</code>.
   */
  public XPathException(String message, String errorCode, Location locator) {
    super(message, locator);
    if (errorCode != null) {
      this.errorCode = new StructuredQName("err", "http://www.w3.org/2005/xqt-errors", errorCode);
    }
  }

  /**
   * Gives the exception behind an error that the engine reported.
   *
   * @param error The error.
   * @return The exception the error was made from, or a new one with its message and location.
   */
  public static XPathException fromXmlProcessingError(XmlProcessingError error) {
    if (error instanceof XmlProcessingException) {
      return ((XmlProcessingException) error).getXPathException();
    }
    return new XPathException(error.getMessage(), null, error.getLocation());
  }

  /**
   * @param error A throwable.
   * @return It, if it is an XPathException; else a new one caused by it.
   */
  public static XPathException makeXPathException(Throwable error) {
    return error instanceof XPathException ? (XPathException) error : new XPathException(error);
  }

  /**
   * @param location Where the error is.
   */
  public void setLocation(Location location) {
    setLocator(location);
  }

  /**
   * @param location Where the error is, unless it has a location already.
   */
  public void maybeSetLocation(Location location) {
    if (getLocator() == null) {
      setLocation(location);
    }
  }

  /**
   * @param context The dynamic context the error was raised in, unless it has one already.
   */
  public void maybeSetContext(XPathContext context) {
    if (this.context == null) {
      this.context = context;
    }
  }

  /**
   * @param errorCode The local name of the error code in the standard error namespace.
   */
  public void setErrorCode(String errorCode) {
    this.errorCode = new StructuredQName("err", "http://www.w3.org/2005/xqt-errors", errorCode);
  }

  /**
   * @param typeError <code>true</code> for a type error: the stand-in does not tell them apart.
   */
  public void setIsTypeError(boolean typeError) {
  }

  /**
   * @param context The dynamic context the error was raised in.
   */
  public void setXPathContext(XPathContext context) {
    this.context = context;
  }

  @Override
  public Location getLocator() {
    return (Location) super.getLocator();
  }

  /**
   * @return The error code, or <code>null</code>.
   */
  public StructuredQName getErrorCodeQName() {
    return errorCode;
  }

  /**
   * @param errorCode The error code.
   */
  public void setErrorCodeQName(StructuredQName errorCode) {
    this.errorCode = errorCode;
  }

  /**
   * The stand-in does not read the mark: it reports each static error once in any case.
   *
   * @param reported <code>true</code> once the error was reported.
   */
  public void setHasBeenReported(boolean reported) {
  }

  /**
   * @return The dynamic context the error was raised in, or <code>null</code>: BaseX keeps none.
   */
  public XPathContext getXPathContext() {
    return context;
  }

  /**
   * @return Whether the error was raised in evaluating a global variable, which no try/catch in
   *         a function or template may catch.
   */
  public boolean isGlobalError() {
    return globalError;
  }

  public void setIsGlobalError(boolean globalError) {
    this.globalError = globalError;
  }
}
