// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.tree.iter;

import net.sf.saxon.om.Item;

/**
 * Stand-in for the engine's iterator over no items.
 */
public final class EmptyIterator implements UnfailingIterator<Item> {

  @Override
  public Item next() {
    return null;
  }
}
