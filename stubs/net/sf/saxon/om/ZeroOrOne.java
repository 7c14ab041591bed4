// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

import net.sf.saxon.tree.iter.UnfailingIterator;

/**
 * Stand-in for the engine's sequence of no item or one.
 *
 * @param <T> The type of the item.
 */
public class ZeroOrOne<T extends Item> implements GroundedValue<T> {

  private final T item;

  /**
   * @param item The item, or <code>null</code> for none.
   */
  public ZeroOrOne(T item) {
    this.item = item;
  }

  @Override
  public T head() {
    return item;
  }

  @Override
  public UnfailingIterator<T> iterate() {
    Object[] next = {item};
    return () -> {
      @SuppressWarnings("unchecked")
      T result = (T) next[0];
      next[0] = null;
      return result;
    };
  }
}
