// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.z;

/**
 * Stand-in for the engine's set of integers.
 */
public interface IntSet {

  /**
   * @param value An integer.
   * @return <code>true</code> if it is in the set.
   */
  boolean contains(int value);

  /**
   * @return The number of integers.
   */
  int size();

  /**
   * @return The integers.
   */
  IntIterator iterator();
}
