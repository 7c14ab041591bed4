// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

/**
 * Stand-in for the engine's error of a lexical QName.
 */
public class QNameException extends Exception {

  /**
   * @param message The message.
   */
  public QNameException(String message) {
    super(message);
  }
}
