// Stand-in for the project's streaming run-time, which this repository does not hold: a watch: the streamed nodes a pattern selects go to a feed.
package com.welromex.ee.stream.watch;

import com.welromex.ee.stream.feed.Feed;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.pattern.Pattern;

public class Trigger {

  private final Pattern selection;
  private final Feed action;

  public Trigger(Pattern selection, Feed action, XPathContext context) {
    this.selection = selection;
    this.action = action;
  }

  public Pattern getSelection() {
    return selection;
  }

  public Feed getAction() {
    return action;
  }
}
