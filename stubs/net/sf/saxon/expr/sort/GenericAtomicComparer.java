// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.sort;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.DoubleValue;
import net.sf.saxon.value.NumericValue;
import net.sf.saxon.value.StringValue;

/**
 * Stand-in for the engine's comparer of atomic values: values are equal if they are of the same
 * kind and value, numbers by their value whatever their numeric types (as doubles where one is a
 * double); strings, untyped values among them, compare by code points, the stand-in's one collation.
 */
public class GenericAtomicComparer {

  /**
   * @param collator The collation of strings.
   * @param context  The dynamic context.
   */
  public GenericAtomicComparer(CodepointCollator collator, XPathContext context) {
  }

  /**
   * @param a A value.
   * @param b Another value.
   * @return <code>true</code> if they are equal.
   */
  public boolean comparesEqual(AtomicValue a, AtomicValue b) {
    if (a instanceof StringValue && b instanceof StringValue) {
      return a.getStringValue().equals(b.getStringValue());
    }
    if ((a instanceof DoubleValue || b instanceof DoubleValue) && a instanceof NumericValue && b instanceof NumericValue) {
      return ((NumericValue) a).getDoubleValue() == ((NumericValue) b).getDoubleValue();
    }
    return a.getSchemaComparable().equals(b.getSchemaComparable());
  }
}
