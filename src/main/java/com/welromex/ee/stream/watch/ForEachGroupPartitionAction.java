package com.welromex.ee.stream.watch;

import com.welromex.ee.stream.ManualGroupIterator;
import com.welromex.ee.stream.adjunct.ForEachGroupAdjunct;
import com.welromex.ee.stream.adjunct.GroupAdjacentTester;
import com.welromex.ee.stream.adjunct.GroupBoundaryTester;
import com.welromex.ee.stream.feed.Feed;
import com.welromex.ee.stream.feed.NoOpenOrCloseFeed;
import com.welromex.ee.stream.om.FleetingDocumentNode;
import com.welromex.ee.stream.om.FleetingNode;
import com.welromex.ee.stream.om.FleetingParentNode;

import net.sf.saxon.event.Receiver;
import net.sf.saxon.event.SequenceOutputter;
import net.sf.saxon.event.SequenceReceiver;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.XPathContextMajor;
import net.sf.saxon.expr.instruct.ForEachGroup;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.ManualIterator;
import net.sf.saxon.value.StringValue;

/**
 * This ForEachGroupPartitionAction object represents a bodied ForEach-Group instruction evaluated in streaming mode,
 * where group boundaries are detected as the items of the population are notified.
 */
public class ForEachGroupPartitionAction extends ForEachAction {

    private GroupBoundaryTester boundaryTester;
    private Feed currentGroupFeed;
    /**
     * This context tracks each item's position within the whole population. That is separate from
     * the body context, whose iterator advances only once per group.
     */
    private XPathContext populationContext;

    /**
     * constructor: create a ForEachGroupPartitionAction
     * @param watchManager a WatchManager to notify when a watch is created or modified
     * @param expression the ForEachGroup instruction to be evaluated
     * @param result the destination feed, which may be a feed writing the selected portions of the input to a
     *               result tree under construction; or it may be some other feed if further operations are to be
     *               performed on the contents of the selected subtrees.
     * @param context the dynamic evaluation context
     */

    public ForEachGroupPartitionAction(WatchManager watchManager, ForEachGroup expression, Feed result, XPathContext context) {
        super(watchManager, expression, result, context);
        populationContext = context.newMinorContext();
    }

    /**
     * Start execution of the expression as a Feed
     *  @param terminator The terminator to use to terminate the event listening (Abort, Approve, reject)
     */
    @Override
    public void open(Terminator terminator) throws XPathException {
        super.open(terminator);
        // The tester is built against populationContext, so its ManualIterator must be installed
        // first.
        populationContext.setCurrentIterator(new ManualIterator());
        boundaryTester = ForEachGroupAdjunct.makeBoundaryTester((ForEachGroup) getExpression(), populationContext);
    }

    @Override
    protected void makeBodyContext() {
        bodyContext = getContext().newContext();
        // One ManualGroupIterator serves as both the current iterator and the current group
        // iterator. Within the body, position() counts groups, and the grouping key is read from
        // this iterator.
        ManualGroupIterator mgi = new ManualGroupIterator(null, 0);
        getBodyContext().setCurrentIterator(mgi);
        ((XPathContextMajor) bodyContext).setCurrentGroupIterator(mgi);
    }

    /**
     * method to handle a selected parent node
     *
     * @param node       the node to be selected
     * @param locationId location of the instruction that initiated the selection (if any)
     */
    @Override
    public Receiver startSelectedParentNode(/*@NotNull*/ FleetingParentNode node, /*@Nullable*/ Location locationId) throws XPathException {
        // The node must become the context item, with the position advanced, before notifyItem.
        // The tester evaluates the grouping criteria against populationContext.
        ManualIterator popIter = (ManualIterator) populationContext.getCurrentIterator();

        popIter.setContextItem(node);
        popIter.incrementPosition();

        boolean startNewGroup = boundaryTester.notifyItem();
        // With a consuming body, each group gets its own feed, which receives that group's items
        // as they stream past. Otherwise the body is evaluated once per group, at the group's
        // first item.
        if (isActionConsuming()) {
            if (startNewGroup) {
                // This is null only before the first group. The previous group's activation is
                // popped whether or not it matched, but its feed is closed only if it matched.
                if (currentGroupFeed != null) {
                    if (getActivationStack().peek().matches) {
                        currentGroupFeed.close();
                    }
                    getActivationStack().pop();
                }
                ManualIterator firstItemsIter = (ManualIterator) getBodyContext().getCurrentIterator();

                firstItemsIter.setContextItem(node);
                firstItemsIter.incrementPosition();
                // Only group-adjacent supplies a current grouping key. Other boundary testers
                // leave it unset.
                if (boundaryTester instanceof GroupAdjacentTester) {
                    ((ManualGroupIterator) firstItemsIter).setCurrentGroupingKey(((GroupAdjacentTester) boundaryTester).getCurrentGroupingKey());
                }

                // The activation must be pushed before the watch is created, because the watch and
                // its feed use activation.context.
                Activation activation = startSelectedNode(node);

                Feed thisFeed = new NoOpenOrCloseFeed(getResult(), activation.context);
                Trigger watch = getInversion().getWatch(getWatchManager(), thisFeed, activation.context);

                Feed action = watch.getAction();

                currentGroupFeed = action;
                activation.matches = true;
                action.open(getTerminator());
                // The node that opens a group is also that group's first member, so it goes to the
                // new feed.
                return action.startSelectedParentNode(node, locationId);
            } else {
                return currentGroupFeed.startSelectedParentNode(node, locationId);
            }
        } else {
            maybeStartNewGroup(node, startNewGroup);
            // In the non-consuming case the node's content is not routed to any receiver.
            return null;
        }
    }



    private void maybeStartNewGroup(Item node, boolean startNewGroup) throws XPathException {
        if (startNewGroup) {
            ManualIterator iter = (ManualIterator) getBodyContext().getCurrentIterator();
            iter.setContextItem(node);
            iter.incrementPosition();
            if (boundaryTester instanceof GroupAdjacentTester) {
                ((ManualGroupIterator) iter).setCurrentGroupingKey(((GroupAdjacentTester) boundaryTester).getCurrentGroupingKey());
            }
            SequenceIterator stepIter = getAction().iterate(getBodyContext());
            processItems(stepIter, getResult());
        }
    }

    /**
     * The outermost activation writes straight to the body context. A nested activation writes to
     * a SequenceOutputter instead, and reserves a placeholder slot in the values awaiting output.
     */
    private Activation startSelectedNode(FleetingNode node) {
        // Unless this is the outermost activation, create a minor context for the body to work in,
        // containing a sequence outputter whose output is held back
        XPathContext context;
        if (getActivationStack().isEmpty()) {
            context = getBodyContext();
        } else {
            context = getBodyContext().newMinorContext();
            SequenceReceiver out = new SequenceOutputter(getPipelineConfiguration());
            context.setReceiver(out);
            getValuesAwaitingOutput().add(StringValue.EMPTY_STRING);
        }
        // The index is the slot just reserved. For example, if the list holds 3 entries after the
        // add, the index is 2.
        Activation activation = new Activation(getValuesAwaitingOutput().size() - 1);
        activation.context = context;
        activation.isDocumentNode = node instanceof FleetingDocumentNode;
        getActivationStack().push(activation);
        return activation;
    }

    @Override
    public void processItem(Item node) throws XPathException {
        ManualIterator popIter = (ManualIterator) populationContext.getCurrentIterator();
        popIter.setContextItem(node);
        popIter.incrementPosition();
        boolean startNewGroup = boundaryTester.notifyItem();
        if (isActionConsuming()) {
            if (startNewGroup) {
                // No activation is pushed for plain items, so the previous feed is closed
                // unconditionally.
                if (currentGroupFeed != null) {
                    currentGroupFeed.close();
                }
                ManualGroupIterator firstItemsIter = (ManualGroupIterator) getBodyContext().getCurrentIterator();
                firstItemsIter.setContextItem(node);
                firstItemsIter.incrementPosition();
                if (boundaryTester instanceof GroupAdjacentTester) {
                    firstItemsIter.setCurrentGroupingKey(((GroupAdjacentTester)boundaryTester).getCurrentGroupingKey());
                }
                Feed thisFeed = new NoOpenOrCloseFeed(getResult(), getBodyContext());
                Trigger watch = getInversion().getWatch(getWatchManager(), thisFeed, getBodyContext());
                watch.getSelection();
                Feed action = watch.getAction();

                currentGroupFeed = action;
                action.open(getTerminator());
                action.processItem(node);
            } else {
                currentGroupFeed.processItem(node);
            }
        } else {
            maybeStartNewGroup(node, startNewGroup);
        }
    }

    @Override
    public void endSelectedParentNode(/*@NotNull*/ Location locationId) throws XPathException {
        // The end event is forwarded only when the current activation belongs to a matched group.
        if (currentGroupFeed != null && getActivationStack().peek().matches) {
            currentGroupFeed.endSelectedParentNode(locationId);
        }
    }

    @Override
    public void close() throws XPathException {
        // The last group has no following boundary to end it, so its feed is closed here, before
        // the superclass closes.
        if (currentGroupFeed != null) {
            currentGroupFeed.close();
        }
        super.close();
    }
}
