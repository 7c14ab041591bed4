package com.welromex.ee.parallel;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.ee.trans.Outcome;

import java.io.Closeable;
import java.lang.ref.Cleaner;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import net.sf.saxon.event.ComplexContentOutputter;
import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.event.SequenceWriter;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.elab.PushEvaluator;
import net.sf.saxon.expr.instruct.TailCall;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.QuitParsingException;
import net.sf.saxon.trans.UncheckedXPathException;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.StringValue;

/**
 * This class provides a conversion between a push event (the pushing of a sequence of items
 * to a writer) and a pull event (the pulling of a sequence of items from an iterator). The conversion
 * is implemented by multithreading: there is a separate producer thread that sends the events
 * to the consumer.
 */

public class PushToPull {

    private final PushEvaluator expression;
    private final XPathContext context;

    /**
     * The queue is bounded at 50 entries, so the producer blocks once it is 50 items ahead of the
     * consumer.
     */
    private final BlockingQueue<Outcome<Item>> queue = new ArrayBlockingQueue<>(50);

    /**
     * This is the end-of-sequence marker. next() compares it by identity, so a string item
     * "finished" produced by the expression is not mistaken for it.
     */
    private static final Item STOPPER = StringValue.bmp("finished");

    /**
     * Create a conversion from push to pull
     *
     * @param expression the expression delivering the result in push form
     * @param context    the dynamic context
     */

    public PushToPull(PushEvaluator expression, XPathContext context) {
        this.expression = expression;
        this.context = context;
    }

    private static class QueueWriter extends SequenceWriter {
        private final BlockingQueue<Outcome<Item>> queue;

        /**
         * Create a QueueWriter
         *
         * @param queue to queue on which the result items must be written
         * @param pipe  the pipeline configuration
         */

        public QueueWriter(BlockingQueue<Outcome<Item>> queue, PipelineConfiguration pipe) {
            super(pipe);
            this.queue = queue;
        }

        /**
         * Write an item (atomic value or node). This method causes the item to be added to the
         * sequence.
         *
         * @param item the item to be written to the sequence
         */

        @Override
        public void write(Item item) throws XPathException {
            // close() interrupts the producer thread. Checking the flag stops production even when
            // the queue has room and put() would not block.
            if (Thread.currentThread().isInterrupted()) {
                // the consumer has closed the iterator: stop producing
                System.err.println("Already interrupted");
                // true marks the quit as caused by the consumer, so the Provider does not post the
                // end marker.
                throw new QuitParsingException(true);
            }
            try {
                // this will block if there is no free space in the queue
                queue.put(new Outcome<>(item));
            } catch (InterruptedException e) {
                // interrupted while waiting for space: stop producing
                throw new QuitParsingException(true);
            }
        }

        /**
         * Notify an exception thrown during the producer's processing
         */

        public void notify(XPathException exception) {
            try {
                // Clearing frees space so that put() cannot block on a full queue. Items not yet
                // consumed are discarded, and the consumer receives the error in their place.
                queue.clear(); // To guarantee that the exception can be deposited on the queue
                queue.put(new Outcome<>(exception));
            } catch (InterruptedException e) {
                System.err.println("Caught interruption");
            }
        }

    }

    private static class Provider implements Runnable {
        private final XPathContext context;
        private final BlockingQueue<Outcome<Item>> queue;
        private final PushEvaluator expression;

        public Provider(PushEvaluator expression, BlockingQueue<Outcome<Item>> queue, XPathContext context) {
            this.expression = expression;
            this.queue = queue;
            this.context = context;
        }

        /**
         * Invoke the producer thread
         */

        @Override
        public void run() {
            PipelineConfiguration pipe = context.getController().makePipelineConfiguration();
            pipe.setXPathContext(context);
            SequenceWriter writer = new QueueWriter(queue, pipe);
            try {
                // The whole push evaluation runs on this thread. Each item passes through the
                // outputter to write(), which posts it on the queue.
                TailCall tailCall = expression.processLeavingTail(new ComplexContentOutputter(writer), context);
                Expression.dispatchTailCall(tailCall);
                // The marker is posted only after any tail call has been dispatched, so it follows
                // every item.
                writer.write(STOPPER);
            } catch (QuitParsingException quit) {
                if (!quit.isNotifiedByConsumer()) {
                    // The quit was not caused by the consumer, which may still be waiting
                    // for items; send the end marker so that it is not left blocked.
                    try {
                        writer.write(STOPPER);
                    } catch (XPathException e) {
                        e.printStackTrace();
                    }
                }
            } catch (XPathException err) {
                // producer has reported an error
                ((QueueWriter)writer).notify(err);
            } catch (UncheckedXPathException err) {
                // an error raised lazily, such as from an iterator, is reported the same way
                ((QueueWriter)writer).notify(err.getXPathException());
            } catch (RuntimeException err) {
                // so is any other failure, so that the consumer is not left waiting
                ((QueueWriter)writer).notify(XPathException.makeXPathException(err));
            }

        }
    }

    /**
     * Get an iterator over the result.
     *
     * @return the iterator; calling next() on the iterator will block until there are items available
     */

    public SequenceIterator getIterator() {
        EnterpriseConfiguration config = (EnterpriseConfiguration) context.getConfiguration();
        // The producer starts at once and runs ahead of the consumer until the queue is full.
        Thread provider = config.getMultithreadingFactory().makeThread(new Provider(expression, queue, context));
        provider.start();
        return new PushToPullIterator(provider, queue, context);
    }

    private static class PushToPullIterator implements SequenceIterator, Closeable {

        private final Thread provider;
        private final BlockingQueue<Outcome<Item>> queue;
        private boolean allDone = false;
        private Cleaner.Cleanable cleanable;

        public PushToPullIterator(Thread provider, BlockingQueue<Outcome<Item>> queue, XPathContext context) {
            this.provider = provider;
            this.queue = queue;
            Cleaner cleaner = context.getConfiguration().getCleaner();
            cleanable = cleaner.register(this, getCleaningAction(provider));
        }

        /*@Nullable*/
        @Override
        public Item next() {
            if (allDone) {
                return null;
            }
            try {
                // This blocks until the producer has posted an item, the end marker or an error.
                Outcome<Item> next = queue.take();
                if (!next.isSuccess()) {
                    XPathException xpe = XPathException.makeXPathException(next.getException());
                    throw new UncheckedXPathException(xpe);
                }
                Item item = next.getResult();
                if (item == STOPPER) {
                    allDone = true;
                    return null;
                } else {
                    return item;
                }
            } catch (InterruptedException e) {
                XPathException xpie = XPathException.makeXPathException(e);
                throw new UncheckedXPathException(xpie);
            }
        }

        @Override
        public void close() {
            allDone = true; // ensure that next() will return end-of-sequence if called afterwards
            if (cleanable != null) {
                // clean() interrupts the producer at most once; the producer then stops at its
                // next write.
                cleanable.clean();
            } else if (provider != null) {
                provider.interrupt();
            }
        }

        private static Runnable getCleaningAction(Thread provider) {
            return () -> provider.interrupt();
        }
    }
}
