// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.value;

import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's sequence that is read from an iterator once, when it is asked for.
 */
public class LazySequence implements Sequence<Item> {

  private final SequenceIterator<? extends Item> iterator;

  /**
   * @param iterator The iterator the items come from.
   */
  public LazySequence(SequenceIterator<? extends Item> iterator) {
    this.iterator = iterator;
  }

  @Override
  public Item head() throws XPathException {
    return iterator.next();
  }

  @Override
  public SequenceIterator<? extends Item> iterate() {
    return iterator;
  }
}
