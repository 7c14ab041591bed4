// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's sequence of items.
 *
 * @param <T> The type of the items.
 */
public interface Sequence<T extends Item> {

  /**
   * @return The first item, or <code>null</code> for the empty sequence.
   * @throws XPathException If evaluating the item fails.
   */
  T head() throws XPathException;

  /**
   * @return An iterator over the items.
   * @throws XPathException If evaluating the sequence fails.
   */
  SequenceIterator<? extends T> iterate() throws XPathException;
}
