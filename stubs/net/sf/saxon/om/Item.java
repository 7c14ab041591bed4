// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.UnfailingIterator;
import net.sf.saxon.value.UntypedAtomicValue;

/**
 * Stand-in for the engine's item: a sequence of one.
 */
public interface Item extends GroundedValue<Item> {

  /**
   * @return The string value of the item.
   */
  String getStringValue();

  default CharSequence getStringValueCS() {
    return getStringValue();
  }

  /**
   * @return The atomized value: an untyped value of the string value, as the stand-in's trees are untyped.
   * @throws XPathException If the item has no typed value.
   */
  default AtomicSequence atomize() throws XPathException {
    return new UntypedAtomicValue(getStringValue());
  }

  @Override
  default Item head() {
    return this;
  }

  @Override
  default UnfailingIterator<Item> iterate() {
    Item[] next = {this};
    return () -> {
      Item item = next[0];
      next[0] = null;
      return item;
    };
  }
}
