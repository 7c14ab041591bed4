// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

import net.sf.saxon.tree.iter.UnfailingIterator;

/**
 * Stand-in for the engine's materialized sequence.
 *
 * @param <T> The type of its items.
 */
public interface GroundedValue<T extends Item> extends Sequence<T> {

  @Override
  T head();

  @Override
  UnfailingIterator<T> iterate();

  /**
   * @return The string values of the items, separated by spaces.
   */
  default String getStringValue() {
    StringBuilder value = new StringBuilder();
    SequenceIterator<T> items = iterate();
    for (T item = items.next(); item != null; item = items.next()) {
      value.append(item.getStringValue()).append(' ');
    }
    return value.length() == 0 ? "" : value.substring(0, value.length() - 1);
  }

  /**
   * @return The number of items.
   */
  default int getLength() {
    int length = 0;
    for (SequenceIterator<T> items = iterate(); items.next() != null;) {
      length++;
    }
    return length;
  }

  /**
   * @param index A position, from 0.
   * @return The item there, or <code>null</code>.
   */
  default T itemAt(int index) {
    SequenceIterator<T> items = iterate();
    T item = items.next();
    for (int i = 0; i < index && item != null; i++) {
      item = items.next();
    }
    return item;
  }
}
