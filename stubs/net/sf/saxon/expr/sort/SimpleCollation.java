// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.sort;

import java.util.Comparator;

import net.sf.saxon.lib.StringCollator;

/**
 * A collation given by a Java comparator.
 */
public class SimpleCollation implements StringCollator {

  private final String uri;
  private final Comparator comparator;

  public SimpleCollation(String uri, Comparator comparator) {
    this.uri = uri;
    this.comparator = comparator;
  }

  @Override
  public String getCollationURI() {
    return uri;
  }

  public Comparator getComparator() {
    return comparator;
  }
}
