// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Stand-in for the engine's focus over the items of another iterator; last() reads the rest of
 * them ahead.
 */
public class FocusTrackingIterator implements FocusIterator {

  private final SequenceIterator<? extends Item> base;
  private final Deque<Item> readAhead = new ArrayDeque<>();
  private Item current;
  private int position;
  private int count;
  private int length = -1;

  /**
   * @param base The items.
   */
  public FocusTrackingIterator(SequenceIterator<? extends Item> base) {
    this.base = base;
  }

  @Override
  public synchronized Item next() {
    current = readAhead.isEmpty() ? base.next() : readAhead.poll();
    position = current == null ? -1 : ++count;
    return current;
  }

  @Override
  public synchronized Item current() {
    return current;
  }

  @Override
  public synchronized int position() {
    return position;
  }

  @Override
  public synchronized int getLength() {
    if (length < 0) {
      for (Item item; (item = base.next()) != null;) {
        readAhead.add(item);
      }
      length = count + readAhead.size();
    }
    return length;
  }

  @Override
  public void close() {
    base.close();
  }
}
