// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

/**
 * Stand-in for the engine's item: a sequence of one.
 */
public interface Item extends GroundedValue<Item> {

  /**
   * @return The string value of the item.
   */
  String getStringValue();

  @Override
  default Item head() {
    return this;
  }

  @Override
  default SequenceIterator<Item> iterate() {
    Item[] next = {this};
    return () -> {
      Item item = next[0];
      next[0] = null;
      return item;
    };
  }
}
