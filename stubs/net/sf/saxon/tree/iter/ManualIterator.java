// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.tree.iter;

import java.util.function.Supplier;

import net.sf.saxon.om.FocusIterator;
import net.sf.saxon.om.Item;

/**
 * Stand-in for the engine's focus whose current item and position are set by hand: it never
 * moves on by itself, and its length comes from a length finder.
 */
public class ManualIterator implements FocusIterator {

  private Item item;
  private int position;
  private Supplier<Integer> lengthFinder;

  /**
   * An iterator with no current item yet, before the first position.
   */
  public ManualIterator() {
    this(null, 0);
  }

  /**
   * @param item The current item, the first.
   */
  public ManualIterator(Item item) {
    this(item, 1);
  }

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

  @Override
  public Item current() {
    return item;
  }

  @Override
  public int position() {
    return position;
  }

  /**
   * @param lengthFinder Gives last().
   */
  public void setLengthFinder(Supplier<Integer> lengthFinder) {
    this.lengthFinder = lengthFinder;
  }

  @Override
  public int getLength() {
    return lengthFinder.get();
  }

  public void setContextItem(Item item) {
    this.item = item;
  }

  public void incrementPosition() {
    position++;
  }
}
