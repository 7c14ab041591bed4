// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.value;

import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.SequenceTool;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's sequence that is read from an iterator once, when it is asked for.
 */
public class LazySequence implements Sequence<Item> {

  private final SequenceIterator<? extends Item> iterator;
  private GroundedValue<Item> value;

  /**
   * @param iterator The iterator the items come from.
   */
  public LazySequence(SequenceIterator<? extends Item> iterator) {
    this.iterator = iterator;
  }

  /**
   * @return The items, read from the iterator the first time.
   */
  private synchronized GroundedValue<Item> read() throws XPathException {
    if (value == null) {
      value = SequenceTool.toGroundedValue(iterator);
    }
    return value;
  }

  @Override
  public Item head() throws XPathException {
    return read().head();
  }

  @Override
  public SequenceIterator<? extends Item> iterate() throws XPathException {
    return read().iterate();
  }
}
