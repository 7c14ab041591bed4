// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.functions;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.sort.GenericAtomicComparer;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.AtomicValue;

/**
 * Stand-in for the engine's fn:deep-equal, for sequences of atomic values.
 */
public final class DeepEqual {

  private DeepEqual() {
  }

  /**
   * @param a        A sequence of atomic values.
   * @param b        Another.
   * @param comparer Compares two values.
   * @param context  The dynamic context.
   * @param flags    Options of the comparison: none is read.
   * @return <code>true</code> if they have as many values and each is equal to the other's at its place.
   * @throws XPathException If an item is not an atomic value.
   */
  public static boolean deepEqual(SequenceIterator<? extends Item> a, SequenceIterator<? extends Item> b,
      GenericAtomicComparer comparer, XPathContext context, int flags) throws XPathException {
    while (true) {
      Item x = a.next();
      Item y = b.next();
      if (x == null || y == null) {
        return x == y;
      }
      if (!(x instanceof AtomicValue) || !(y instanceof AtomicValue)) {
        throw new XPathException("The stand-in compares atomic values only", "FOTY0015");
      }
      if (!comparer.comparesEqual((AtomicValue) x, (AtomicValue) y)) {
        return false;
      }
    }
  }
}
