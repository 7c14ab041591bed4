// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.trans;

/**
 * Stand-in for the engine's unchecked wrapper of an XPath exception.
 */
public class UncheckedXPathException extends RuntimeException {

  /**
   * @param cause The wrapped exception.
   */
  public UncheckedXPathException(XPathException cause) {
    super(cause.getMessage(), cause);
  }

  /**
   * @param cause The cause, another throwable.
   */
  public UncheckedXPathException(Throwable cause) {
    super(cause.getMessage(), cause);
  }

  /**
   * @return The wrapped exception.
   */
  public XPathException getXPathException() {
    return XPathException.makeXPathException(getCause());
  }
}
