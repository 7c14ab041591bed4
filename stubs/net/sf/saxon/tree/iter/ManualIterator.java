// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.tree.iter;

import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;

/**
 * Stand-in for the engine's iterator whose current item and position are set by hand: it never
 * moves on by itself.
 */
public class ManualIterator implements SequenceIterator<Item> {

  private Item item;
  private int position;

  /**
   * @param item     The current item.
   * @param position Its position.
   */
  public ManualIterator(Item item, int position) {
    this.item = item;
    this.position = position;
  }

  @Override
  public Item next() {
    return null;
  }

  /**
   * @return The current item.
   */
  public Item current() {
    return item;
  }

  /**
   * @return The position of the current item.
   */
  public int position() {
    return position;
  }
}
