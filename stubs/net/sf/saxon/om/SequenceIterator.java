// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

import net.sf.saxon.trans.UncheckedXPathException;

/**
 * Stand-in for the engine's sequence iterator.
 *
 * @param <T> The type of the items.
 */
public interface SequenceIterator<T extends Item> {

  /**
   * @return The next item, or <code>null</code> at the end.
   * @throws UncheckedXPathException If evaluating the item fails.
   */
  T next();

  /**
   * Ends the iteration early; an iterator that holds nothing to release does nothing.
   */
  default void close() {
  }
}
