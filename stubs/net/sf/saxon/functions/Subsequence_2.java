// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.functions;

import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.NumericValue;
import net.sf.saxon.value.SequenceExtent;

/**
 * fn:subsequence with a start only.
 */
public class Subsequence_2 extends SystemFunction {

  @Override
  public Sequence<?> call(XPathContext context, Sequence[] arguments) throws XPathException {
    long first = ((NumericValue) arguments[1].head()).round(0).longValue();
    long last = last(first, arguments);
    List<Item> items = new ArrayList<>();
    SequenceIterator<?> input = arguments[0].iterate();
    int position = 0;
    for (Item item; (item = input.next()) != null;) {
      if (++position >= first && position <= last) {
        items.add(item);
      }
    }
    return new SequenceExtent(items);
  }

  /**
   * @param first     The position of the first item taken.
   * @param arguments The arguments.
   * @return The position of the last item taken: with no length, the end of the input.
   */
  protected long last(long first, Sequence[] arguments) throws XPathException {
    return Long.MAX_VALUE;
  }
}
