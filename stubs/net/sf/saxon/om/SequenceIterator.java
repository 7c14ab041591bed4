// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's sequence iterator: hands on the items that BaseX computes.
 */
public interface SequenceIterator {

  /**
   * @return The next item, or <code>null</code> at the end.
   * @throws XPathException If evaluating the item fails.
   */
  org.basex.query.value.item.Item next() throws XPathException;
}
