// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.LazySequence;
import net.sf.saxon.value.SequenceExtent;

/**
 * Stand-in for the engine's utilities on sequences.
 */
public final class SequenceTool {

  private SequenceTool() {
  }

  /**
   * @param iterator An iterator.
   * @return Its items, read now.
   * @throws XPathException If evaluating an item fails.
   */
  public static GroundedValue<Item> toGroundedValue(SequenceIterator<? extends Item> iterator) throws XPathException {
    List<Item> items = new ArrayList<>();
    for (Item item; (item = iterator.next()) != null;) {
      items.add(item);
    }
    return new SequenceExtent(items);
  }

  /**
   * @param iterator An iterator.
   * @return A sequence that reads its items from the iterator when they are asked for.
   */
  public static Sequence toLazySequence(SequenceIterator<? extends Item> iterator) {
    return new LazySequence(iterator);
  }

  /**
   * @param value A value.
   * @return Its single item, or <code>null</code> if it is empty.
   * @throws XPathException If it holds more than one item.
   */
  public static Item asItem(Sequence value) throws XPathException {
    if (value instanceof Item) {
      return (Item) value;
    }
    SequenceIterator<? extends Item> items = value.iterate();
    Item first = items.next();
    if (first != null && items.next() != null) {
      throw new XPathException("A sequence of more than one item is not allowed here", "XPTY0004");
    }
    return first;
  }
}
