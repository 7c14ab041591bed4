// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.evpull;

import net.sf.saxon.om.Item;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's iterator over pull events: here the items of a value.
 */
public interface EventIterator {

  /**
   * @return The next item, or <code>null</code> at the end.
   * @throws XPathException A dynamic error.
   */
  Item next() throws XPathException;
}
