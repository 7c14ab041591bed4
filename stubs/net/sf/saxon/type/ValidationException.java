// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.type;

import net.sf.saxon.s9api.Location;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's schema validation error.
 */
public class ValidationException extends XPathException {

  /**
   * @param message The message.
   * @param locator The location.
   */
  public ValidationException(String message, Location locator) {
    super(message, null, locator);
  }
}
