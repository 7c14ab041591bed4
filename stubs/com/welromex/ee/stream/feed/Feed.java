// Stand-in for the project's streaming run-time, which this repository does not hold: a consumer of streamed items.
package com.welromex.ee.stream.feed;

import com.welromex.ee.stream.om.FleetingParentNode;
import com.welromex.ee.stream.watch.Terminator;

import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.event.SequenceReceiver;
import net.sf.saxon.event.SequenceWriter;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;

/**
 * Receives the items of a streamed sequence between open and close, and passes what it makes of
 * them to its result feed; open, close and errors go on to the result.
 */
public abstract class Feed {

  private final Feed result;
  private final XPathContext context;
  private Terminator terminator;

  protected Feed(Feed result, XPathContext context) {
    this.result = result;
    this.context = context;
  }

  public Feed getResult() {
    return result;
  }

  public XPathContext getContext() {
    return context;
  }

  public Terminator getTerminator() {
    return terminator;
  }

  public PipelineConfiguration getPipelineConfiguration() {
    return new PipelineConfiguration(context.getConfiguration());
  }

  public void open(Terminator terminator) throws XPathException {
    this.terminator = terminator;
    if (result != null) {
      result.open(terminator);
    }
  }

  public abstract void processItem(Item item) throws XPathException;

  /**
   * @return A receiver whose appended items this feed processes.
   */
  public SequenceReceiver getReceiver() {
    return new SequenceWriter(getPipelineConfiguration()) {
      @Override
      public void write(Item item) throws XPathException {
        processItem(item);
      }
    };
  }

  /**
   * A streamed element or document node starts: the stand-in processes it as an item and routes its
   * content nowhere.
   *
   * @return <code>null</code>: no receiver for the content.
   */
  public Receiver startSelectedParentNode(FleetingParentNode node, Location location) throws XPathException {
    processItem(node);
    return null;
  }

  public void endSelectedParentNode(Location location) throws XPathException {
  }

  public void close() throws XPathException {
    if (result != null) {
      result.close();
    }
  }

  public void dynamicError(XPathException error) throws XPathException {
    if (result == null) {
      throw error;
    }
    result.dynamicError(error);
  }

  /**
   * Passes each item of the iterator to the feed.
   */
  public static void processItems(SequenceIterator<? extends Item> items, Feed feed) throws XPathException {
    for (Item item; (item = items.next()) != null;) {
      feed.processItem(item);
    }
  }
}
