// Stand-in for the project's streaming run-time, which this repository does not hold: the feed of a streamed for-each: its body evaluated for each item.
package com.welromex.ee.stream.watch;

import com.welromex.ee.stream.Sweep;
import com.welromex.ee.stream.feed.Feed;
import com.welromex.ee.stream.feed.ItemFeed;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.instruct.ForEach;
import net.sf.saxon.expr.instruct.ForEachGroup;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.ManualIterator;

/**
 * Evaluates the body once for each streamed item, with the item as context item; a body that
 * consumes its context is given a feed of its own through the inversion.
 */
public class ForEachAction extends ItemFeed {

  private final WatchManager watchManager;
  private final Stack<Activation> activationStack = new Stack<>();
  private final List<Sequence> valuesAwaitingOutput = new ArrayList<>();
  protected XPathContext bodyContext;

  public ForEachAction(WatchManager watchManager, Expression expression, Feed result, XPathContext context) {
    super(expression, result, context);
    this.watchManager = watchManager;
  }

  @Override
  public void open(Terminator terminator) throws XPathException {
    super.open(terminator);
    makeBodyContext();
  }

  protected void makeBodyContext() {
    bodyContext = getContext().newContext();
    bodyContext.setCurrentIterator(new ManualIterator());
  }

  public XPathContext getBodyContext() {
    return bodyContext;
  }

  public WatchManager getWatchManager() {
    return watchManager;
  }

  /**
   * @return The body: the action of the for-each or for-each-group.
   */
  public Expression getAction() {
    Expression expression = getExpression();
    return expression instanceof ForEachGroup ? ((ForEachGroup) expression).getActionExpression()
        : ((ForEach) expression).getActionExpression();
  }

  public boolean isActionConsuming() {
    return getAction().getSweep() == Sweep.CONSUMING;
  }

  public Stack<Activation> getActivationStack() {
    return activationStack;
  }

  public List<Sequence> getValuesAwaitingOutput() {
    return valuesAwaitingOutput;
  }

  public Inversion getInversion() {
    return new Inversion(getAction());
  }

  @Override
  public void processItem(Item item) throws XPathException {
    ManualIterator focus = (ManualIterator) bodyContext.getCurrentIterator();
    focus.setContextItem(item);
    focus.incrementPosition();
    processItems(getAction().iterate(bodyContext), getResult());
  }

  /**
   * The body's evaluation for one streamed node: its context and where its output waits.
   */
  public static class Activation {
    public final int outputIndex;
    public boolean matches;
    public XPathContext context;
    public boolean isDocumentNode;

    public Activation(int outputIndex) {
      this.outputIndex = outputIndex;
    }
  }

  /**
   * The body turned inside out: a watch whose feed the streamed items are pushed into.
   */
  public static class Inversion {
    private final Expression body;

    public Inversion(Expression body) {
      this.body = body;
    }

    /**
     * @return A watch whose action is the body's own feed, writing to the feed given.
     */
    public Trigger getWatch(WatchManager watchManager, Feed out, XPathContext context) throws XPathException {
      Feed feed = Expression.makeStreamingAdjunct(context.getConfiguration(), body).getFeedMaker(0)
          .makeItemFeed(watchManager, out, context);
      return new Trigger(null, feed, context);
    }
  }
}
