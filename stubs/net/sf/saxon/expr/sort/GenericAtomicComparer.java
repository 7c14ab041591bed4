// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.sort;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.value.AtomicValue;

/**
 * Stand-in for the engine's comparer of atomic values: values are equal if they are of the same
 * kind and value, numbers by their value; strings compare by code points, the stand-in's one collation.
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
    return a.getSchemaComparable().equals(b.getSchemaComparable());
  }
}
