// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.z;

/**
 * Stand-in for the engine's iterator over integers.
 */
public interface IntIterator {

  /**
   * @return <code>true</code> if there is another integer.
   */
  boolean hasNext();

  /**
   * @return The next integer.
   */
  int next();
}
