// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.value;

/**
 * Stand-in for the engine's whitespace normalization of XML Schema.
 */
public final class Whitespace {

  /** Keep whitespace. */
  public static final int PRESERVE = 0;
  /** Replace each tab, newline and carriage return by a space. */
  public static final int REPLACE = 1;
  /** Replace, then drop leading and trailing spaces and join the others. */
  public static final int COLLAPSE = 2;

  private Whitespace() {
  }

  /**
   * @param action A normalization.
   * @param value  A value.
   * @return The normalized value.
   */
  public static CharSequence applyWhitespaceNormalization(int action, CharSequence value) {
    if (action == PRESERVE) {
      return value;
    }
    String replaced = value.toString().replaceAll("[\\t\\n\\r]", " ");
    return action == REPLACE ? replaced : replaced.trim().replaceAll(" +", " ");
  }

  /**
   * @param value A string.
   * @return The string without leading and trailing XML whitespace.
   */
  public static CharSequence trimWhitespace(CharSequence value) {
    return value.toString().replaceAll("^[ \\t\\n\\r]+|[ \\t\\n\\r]+$", "");
  }
}
