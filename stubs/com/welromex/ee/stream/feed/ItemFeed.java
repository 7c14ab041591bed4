// Stand-in for the project's streaming run-time, which this repository does not hold: a feed serving an expression.
package com.welromex.ee.stream.feed;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;

public abstract class ItemFeed extends Feed {

  private final Expression expression;

  protected ItemFeed(Feed result, XPathContext context) {
    this(null, result, context);
  }

  protected ItemFeed(Expression expression, Feed result, XPathContext context) {
    super(result, context);
    this.expression = expression;
  }

  public Expression getExpression() {
    return expression;
  }
}
