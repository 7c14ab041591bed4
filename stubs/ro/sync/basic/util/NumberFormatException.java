// Stand-in for the XML editor (host) API, written for this project; not the editor itself.
package ro.sync.basic.util;

/**
 * Stand-in for the editor's error of a text that is not a number.
 */
public class NumberFormatException extends Exception {

  /**
   * @param message The message.
   */
  public NumberFormatException(String message) {
    super(message);
  }
}
