// Stand-in for the project's streaming run-time, which this repository does not hold: a feed that passes on the items its filter keeps.
package com.welromex.ee.stream.feed;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.trans.XPathException;

public class FilteringFeed extends ItemFeed {

  private final Filter filter;
  private int position;
  private boolean stopped;

  public FilteringFeed(Feed out, XPathContext context, Filter filter) {
    super(out, context);
    this.filter = filter;
  }

  @Override
  public void processItem(Item item) throws XPathException {
    if (!stopped) {
      int match = filter.matches(item, ++position);
      if (match == 1) {
        getResult().processItem(item);
      }
      stopped = match == 2;
    }
  }

  /**
   * Decides for each item: 0 skip it, 1 keep it, 2 stop, as no later item can be kept.
   */
  public interface Filter {
    int matches(Item item, int position) throws XPathException;
  }

  /** Keeps no item. */
  public static class OpaqueFilter implements Filter {
    @Override
    public int matches(Item item, int position) {
      return 0;
    }
  }

  /** Keeps every item. */
  public static class TransparentFilter implements Filter {
    @Override
    public int matches(Item item, int position) {
      return 1;
    }
  }
}
