// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.trans;

/**
 * Stand-in for the engine's quoting of names and values in error messages.
 */
public final class Err {

  /** A value. */
  public static final int VALUE = 1;
  /** The name of an attribute. */
  public static final int ATTRIBUTE = 2;

  private Err() {
  }

  /**
   * @param text A name or value.
   * @param kind What it is.
   * @return It quoted: an attribute name after "@", a value in quotes.
   */
  public static String wrap(String text, int kind) {
    return kind == ATTRIBUTE ? "@" + text : "\"" + text + "\"";
  }
}
