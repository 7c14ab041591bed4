// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's sequence iterator.
 *
 * @param <T> The type of the items.
 */
public interface SequenceIterator<T extends Item> {

  /**
   * @return The next item, or <code>null</code> at the end.
   * @throws XPathException If evaluating the item fails.
   */
  T next() throws XPathException;
}
