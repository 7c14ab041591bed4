// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

import net.sf.saxon.trans.UncheckedXPathException;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's sequence iterator.
 *
 * @param <T> The type of the items.
 */
public interface SequenceIterator<T extends Item> {

  /**
   * A property: the iterator can say whether there is a next item.
   */
  int LOOKAHEAD = 2;

  /**
   * A property: the iterator can give the number of items.
   */
  int LAST_POSITION_FINDER = 4;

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

  /**
   * @return A new iterator over the same items, from the start.
   * @throws XPathException If this iterator cannot be restarted, as the stand-in's cannot unless
   *                        they say otherwise.
   */
  default SequenceIterator<T> getAnother() throws XPathException {
    throw new XPathException("This iterator cannot be restarted");
  }

  /**
   * @return The properties of the iterator, such as {@link #LOOKAHEAD}: none unless it says
   *         otherwise.
   */
  default int getProperties() {
    return 0;
  }
}
