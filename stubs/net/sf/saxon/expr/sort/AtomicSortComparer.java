// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.sort;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.StringCollator;

/**
 * Stand-in for the engine's comparer of atomic values for sorting, with a collation.
 */
public final class AtomicSortComparer implements AtomicComparer {

  private final StringCollator collator;

  private AtomicSortComparer(StringCollator collator) {
    this.collator = collator;
  }

  /**
   * @param collator The collation of strings.
   * @param itemType The fingerprint of the type compared.
   * @param context  The dynamic context, or <code>null</code>.
   * @return A comparer with the collation.
   */
  public static AtomicSortComparer makeSortComparer(StringCollator collator, int itemType, XPathContext context) {
    return new AtomicSortComparer(collator);
  }

  @Override
  public StringCollator getCollator() {
    return collator;
  }

  @Override
  public String toString() {
    return "AtomicSortComparer(" + collator.getCollationURI() + ")";
  }
}
