package com.welromex.ee.parallel;

import com.welromex.config.EnterpriseConfiguration;

import java.lang.ref.Cleaner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.Supplier;

import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.XPathContextMajor;
import net.sf.saxon.expr.XPathContextMinor;
import net.sf.saxon.expr.elab.PullEvaluator;
import net.sf.saxon.om.FocusIterator;
import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.SequenceTool;
import net.sf.saxon.trans.UncheckedXPathException;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.transpile.CSharp;
import net.sf.saxon.tree.iter.ManualIterator;

/**
 * This class is an iterator over a sequence formed by repeatedly evaluating some action, passing the
 * i'th item returned by a base iterator as the context item for the i'th evaluation. The action is
 * evaluated in parallel using multiple evaluation threads.
 */

public final class MultithreadedContextMappingIterator implements SequenceIterator {

    private final FocusIterator base; // the base sequence whose items are used as the context for the action objects
    private final PullEvaluator action; // a pull evaluator used to generate the action objects for the i'th item
    private final XPathContextMinor context; // an outer context, suitable for reuse for the non-multithreading action on the items

    private SequenceIterator stepIterator = null; // the iterator over the result of applying the action to an item
    private final Supplier<Integer> lastPositionFinder; // function to find the number of items in the base

    // the threads that will do the evaluation
    private final ExecutorService service;

    // the queue on which these threads post their results
    private final BlockingQueue<Future<GroundedValue>> resultQueue = new LinkedBlockingQueue<>();

    private SequenceIterator dischargedIterator;

    private Cleaner cleaner;
    private Cleaner.Cleanable cleanable;

    /**
     * Create an iterator over the results of applying an action for each item in the base, using
     * this item as the context for the action
     *
     *
     * @param action  a pull evaluator used to generate the action objects for the i'th item
     * @param context an outer context, suitable for reuse for the non-multithreading action on the items. It
     *                is the caller's responsibility to ensure that having a tracked focus in this context has no
     *                undesirable effects
     * @param threads the number of threads to be used for evaluation
     * @throws XPathException if submitting one of the initial items fails
     */

    public MultithreadedContextMappingIterator(
            PullEvaluator action, XPathContextMinor context, int threads)
            throws XPathException {

        // The caller must have set a tracked focus on the context; its current iterator supplies
        // the items that each task takes as its context item.
        this.base = context.getCurrentIterator();
        this.action = action;
        this.context = context;
        // last() for every task is passed to the outer context, so it counts the whole base, not a
        // task's single-item focus.
        lastPositionFinder = CSharp.methodRef((Supplier<Integer>) context::getLast);

        EnterpriseConfiguration config = (EnterpriseConfiguration) context.getConfiguration();
        service = config.getMultithreadingFactory().makeExecutorService(threads);

        // Submit up to three times as many items as there are threads; further items are
        // submitted one at a time as results are consumed.

        int n = 0;
        // With 4 threads, up to 12 tasks are submitted before the first result is read.
        int max = threads * 3;
        try {
            while (++n <= max) {
                Item item = base.next();
                if (item == null) {
                    // base exhausted: all items have been submitted
                    break;
                }
                // mapOneItem reads the item just returned through the context's current iterator,
                // which is this same base.
                mapOneItem(context);
            }
        } catch (UncheckedXPathException e) {
            close();
            throw e.getXPathException();
        }

        // ensure that any tasks still running when the iterator is garbage collected, are terminated
        // and their threads released

        cleaner = config.getCleaner();
        // The cleaning action holds only the executor and never this iterator, so the iterator can
        // still become unreachable and trigger the shutdown.
        cleanable = cleaner.register(this, getCleaningAction(service));

    }

    /*@Nullable*/
    @Override
    public Item next() {
        if (dischargedIterator != null) {
            return dischargedIterator.next();
        }

        while (true) {
            if (stepIterator != null) {
                Item nextItem = stepIterator.next();
                if (nextItem != null) {
                    return nextItem;
                }
                stepIterator = null;
            }
            // take the next pending task, if any, and wait for its result
            Future<GroundedValue> future = resultQueue.poll();
            if (future == null) {
                close();
                return null;
            }

            try {
                // get() blocks until the task for this item has finished.
                stepIterator = future.get().iterate();
            } catch (InterruptedException e) {
                // the waiting thread was interrupted
                throw new UncheckedXPathException(e);
            } catch (ExecutionException e) {
                // if an exception is thrown during evaluation of the action
                close();
                if (e.getCause() instanceof XPathException) {
                    // exception explicitly thrown; throw it up the stack
                    throw new UncheckedXPathException((XPathException) e.getCause());
                } else if (e.getCause() instanceof UncheckedXPathException) {
                    // exception explicitly thrown; throw it up the stack
                    throw (UncheckedXPathException) e.getCause();
                } else {
                    // any other cause: wrap it
                    throw new UncheckedXPathException(e);
                }
            }

            if (stepIterator == null) {
                return null;
            }

            // Keep the queue filled: submit the next item of the base, if there is one.
            if (base.current() != null) {
                Item item = base.next();
                if (item != null) {
                    mapOneItem(context);
                } // otherwise, the base is now exhausted and we'll leave the process when
                // the remaining results are also exhausted.
            }
            Item nextItem = stepIterator.next();
            if (nextItem != null) {
                return nextItem;
            } else {
                stepIterator = null;
            }
        }
    }

    @Override
    public void close() {
        base.close();
        if (cleanable != null) {
            // clean() runs the shutdown at most once, however often close() is called.
            cleanable.clean();
        } else if (service != null) {
            service.shutdown();
        }
    }

    private static Runnable getCleaningAction(ExecutorService service) {
        return service::shutdown;
    }

    private void mapOneItem(XPathContextMinor context) {
        // Each task gets its own thread context rather than sharing the outer one.
        final XPathContext threadContext = XPathContextMajor.newThreadContext(context);
        FocusIterator base = context.getCurrentIterator();
        // The base moves on while this task waits or runs, so the current item and position are
        // copied into a private iterator for the task.
        ManualIterator manualIterator = new ManualIterator(base.current(), base.position());
        manualIterator.setLengthFinder(lastPositionFinder);
        threadContext.setCurrentIterator(manualIterator);
        PipelineConfiguration pipe = context.getController().makePipelineConfiguration();
        pipe.setXPathContext(context);

        int attempts = 0;
        // Loop to cope with rejected execution exceptions
        while (true) {
            Future<GroundedValue> future;
            try {
                future = service.submit(() -> {
                    try {
                        return SequenceTool.toGroundedValue(action.iterate(threadContext));
                    } catch (XPathException err) {
                        // A failing task shuts the executor down so that no further tasks start.
                        // The rethrown error reaches next() as the cause of an ExecutionException.
                        close();
                        throw err;
                    } catch(UncheckedXPathException err) {
                        close();
                        throw err.getXPathException();
                    }
                });
            } catch (RejectedExecutionException e) {
                // A shut-down executor rejects every submission, so retrying cannot succeed; the
                // item is dropped.
                if (service.isShutdown()) {
                    return;
                }
                if (attempts++ < 10) {
                    // Try to get the queue to empty
                    try {
                        // The back-off doubles from 2 ms to 1024 ms over ten retries, about 2
                        // seconds in all, before the rejection is rethrown.
                        Thread.sleep(1L << attempts);
                    } catch (InterruptedException e2) {
                        close();
                        throw e;
                    }
                    // Try again
                    continue;
                }
                close();
                throw e;
            }
            resultQueue.add(future);
            return;
        }
    }
}
