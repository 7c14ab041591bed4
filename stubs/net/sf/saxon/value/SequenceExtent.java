// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.value;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.tree.iter.UnfailingIterator;

/**
 * Stand-in for the engine's sequence held in a list.
 */
public class SequenceExtent implements GroundedValue<Item> {

  private final List<Item> items;

  /**
   * @param items The items.
   */
  public SequenceExtent(List<Item> items) {
    this.items = items;
  }

  /**
   * @param items The items.
   * @return The sequence of them.
   */
  public static SequenceExtent makeSequenceExtent(List<? extends Item> items) {
    return new SequenceExtent(new ArrayList<>(items));
  }

  @Override
  public Item head() {
    return items.isEmpty() ? null : items.get(0);
  }

  /**
   * @return An iterator over the items, which can start again from the first.
   */
  @Override
  public UnfailingIterator<Item> iterate() {
    Iterator<Item> iterator = items.iterator();
    return new UnfailingIterator<>() {
      @Override
      public Item next() {
        return iterator.hasNext() ? iterator.next() : null;
      }

      @Override
      public SequenceIterator<Item> getAnother() {
        return iterate();
      }
    };
  }
}
