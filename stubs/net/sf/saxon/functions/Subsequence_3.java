// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.functions;

import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.NumericValue;

/**
 * fn:subsequence with a start and a length.
 */
public class Subsequence_3 extends Subsequence_2 {

  @Override
  protected long last(long first, Sequence[] arguments) throws XPathException {
    return first + ((NumericValue) arguments[2].head()).round(0).longValue() - 1;
  }
}
