// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.type;

/**
 * Stand-in for the engine's error of a schema component that is referred to and not there.
 */
public class MissingComponentException extends SchemaException {

  /**
   * @param message The message.
   */
  public MissingComponentException(String message) {
    super(message);
  }
}
