// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.tree.util;

/**
 * Stand-in for the engine's string buffer.
 */
public final class FastStringBuffer {

  private final StringBuilder buffer;

  /**
   * @param capacity The initial capacity.
   */
  public FastStringBuffer(int capacity) {
    buffer = new StringBuilder(capacity);
  }

  /**
   * @param text Text to add.
   */
  public void append(CharSequence text) {
    buffer.append(text);
  }

  /**
   * @return The number of characters.
   */
  public int length() {
    return buffer.length();
  }

  /**
   * @param length The number of characters to keep.
   */
  public void setLength(int length) {
    buffer.setLength(length);
  }

  @Override
  public String toString() {
    return buffer.toString();
  }
}
