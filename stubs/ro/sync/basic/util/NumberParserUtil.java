// Stand-in for the XML editor (host) API, written for this project; not the editor itself.
package ro.sync.basic.util;

/**
 * Stand-in for the editor's number parsing.
 */
public class NumberParserUtil {

  /**
   * @param text A decimal integer.
   * @return Its value.
   * @throws NumberFormatException If the text is not a decimal integer.
   */
  public static int parseInt(String text) throws NumberFormatException {
    try {
      return Integer.parseInt(text);
    } catch (java.lang.NumberFormatException e) {
      throw new NumberFormatException("Not a number: " + text);
    }
  }
}
