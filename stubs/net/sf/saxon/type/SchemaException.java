// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.type;

import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's error in a schema.
 */
public class SchemaException extends XPathException {

  /**
   * @param message The message.
   */
  public SchemaException(String message) {
    super(message);
  }
}
