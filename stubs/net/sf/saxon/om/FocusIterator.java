// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

/**
 * Stand-in for the engine's iterator that knows its current item and position: the focus.
 */
public interface FocusIterator extends SequenceIterator<Item> {

  /**
   * @return The current item, or <code>null</code> before the first and after the last.
   */
  Item current();

  /**
   * @return The position of the current item, from 1.
   */
  int position();

  /**
   * @return The number of items, last().
   */
  int getLength();
}
