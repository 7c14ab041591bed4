/*
 * Tests multithreaded for-each and the bridge that turns a pushing producer into a pull iterator.
 * Fn wraps a lambda as a pull evaluator, so sequences, per-item actions and thread counts can be
 * given as expressions. The cases check that results keep input order whether pulled or pushed,
 * and that each task sees its own position and last. They also check that an error takes the place
 * of the item that failed, that optimize marks let variables the action uses for eager evaluation,
 * and that a closed or unreachable iterator stops its producer thread or pool.
 */
package com.welromex.ee.parallel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welromex.config.EnterpriseConfiguration;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import net.sf.saxon.Controller;
import net.sf.saxon.event.SequenceWriter;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.LetExpression;
import net.sf.saxon.expr.VariableReference;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.elab.Elaborator;
import net.sf.saxon.expr.elab.PullElaborator;
import net.sf.saxon.expr.elab.PullEvaluator;
import net.sf.saxon.expr.elab.PushEvaluator;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;
import net.sf.saxon.expr.parser.ExpressionVisitor;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.UncheckedXPathException;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.DoubleValue;
import net.sf.saxon.value.SequenceExtent;
import net.sf.saxon.value.StringValue;

import org.junit.jupiter.api.Test;

/**
 * Multithreaded evaluation.
 */
class MultithreadingTest {

  /**
   * One context per test instance, used for evaluation and as the source of the controller's
   * pipeline configuration.
   */
  private final XPathContext context = new Controller(new EnterpriseConfiguration()).newXPathContext();

  /** An expression evaluated by the given evaluator. */
  private static final class Fn extends Expression {
    private final PullEvaluator evaluator;

    Fn(PullEvaluator evaluator) {
      this.evaluator = evaluator;
    }

    @Override
    public Expression copy(RebindingMap rebindings) {
      return new Fn(evaluator);
    }

    @Override
    public Elaborator getElaborator() {
      return new PullElaborator() {
        @Override
        public PullEvaluator elaborateForPull() {
          return evaluator;
        }
      };
    }
  }

  /**
   * Makes a new list on each evaluation: numbers(3) gives 1.0, 2.0, 3.0.
   */
  private static Fn numbers(int count) {
    return new Fn(c -> {
      List<Item> items = new ArrayList<>();
      for (int i = 1; i <= count; i++) {
        items.add(new DoubleValue(i));
      }
      return new SequenceExtent(items).iterate();
    });
  }

  /** Doubles the context item; fails on the given value. */
  private static Fn doubling(int failOn) {
    return new Fn(c -> {
      double value = ((DoubleValue) c.getCurrentIterator().current()).getDoubleValue();
      if (value == failOn) {
        throw new XPathException("failed on " + failOn);
      }
      return new DoubleValue(value * 2).iterate();
    });
  }

  /**
   * Used as the threads argument, so thread counts reach for-each as strings such as "4".
   */
  private static Fn string(String value) {
    return new Fn(c -> new StringValue(value).iterate());
  }

  /**
   * Reads exactly count items and casts each; reading past the end hits null and fails with a
   * NullPointerException.
   */
  private static List<Double> read(SequenceIterator<? extends Item> items, int count) {
    List<Double> values = new ArrayList<>();
    for (int i = 0; i < count; i++) {
      values.add(((DoubleValue) items.next()).getDoubleValue());
    }
    return values;
  }

  @Test
  void forEachOnFourThreadsKeepsTheInputOrder() throws Exception {
    // Four threads work on 20 items, yet the results come back as 2, 4, ..., 40 in input order,
    // followed by the end.
    SequenceIterator<? extends Item> result = new MultithreadedForEach(numbers(20), doubling(-1), false, string("4")).iterate(context);
    List<Double> expected = new ArrayList<>();
    for (int i = 1; i <= 20; i++) {
      expected.add(2.0 * i);
    }
    assertEquals(expected, read(result, 20));
    assertNull(result.next());
  }

  @Test
  void eachTaskSeesItsPositionAndTheLastOfAFewItems() throws Exception {
    // Each task waits until every item has been handed out, then asks for last().
    Fn positionAndLast = new Fn(c -> {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        throw new XPathException(e);
      }
      // With seven items, the i-th result must read i/7: each task keeps its own position, and
      // last counts all items.
      return new StringValue(c.getCurrentIterator().position() + "/" + c.getLast()).iterate();
    });
    SequenceIterator<? extends Item> result = new MultithreadedForEach(numbers(7), positionAndLast, false, string("3")).iterate(context);
    for (int i = 1; i <= 7; i++) {
      assertEquals(i + "/7", result.next().getStringValue());
    }
    assertNull(result.next());
  }

  @Test
  void forEachProcessedWritesItsResultsInInputOrder() throws Exception {
    List<Double> written = new ArrayList<>();
    // The receiver collects pushed items, so process is checked on the same ordering as iterate.
    context.setReceiver(new SequenceWriter(context.getController().makePipelineConfiguration()) {
      @Override
      public void write(Item item) {
        written.add(((DoubleValue) item).getDoubleValue());
      }
    });
    new MultithreadedForEach(numbers(10), doubling(-1), false, string("3")).process(context);
    assertEquals(List.of(2.0, 4.0, 6.0, 8.0, 10.0, 12.0, 14.0, 16.0, 18.0, 20.0), written);
  }

  @Test
  void threadsThatAreNoIntegerAndAFailingActionAreErrors() throws Exception {
    // A thread count that is no integer fails as soon as iterate is called, before any item is
    // read.
    XPathException notInteger = assertThrows(XPathException.class,
        () -> new MultithreadedForEach(numbers(3), doubling(-1), false, string("x")).iterate(context));
    assertEquals("Value of 'threads' is not an integer (x)", notInteger.getMessage());

    // With failOn 7, items 1 to 6 arrive doubled and in order, and reading the seventh throws the
    // action's error wrapped as unchecked.
    SequenceIterator<? extends Item> result = new MultithreadedForEach(numbers(20), doubling(7), false, string("4")).iterate(context);
    assertEquals(List.of(2.0, 4.0, 6.0, 8.0, 10.0, 12.0), read(result, 6));
    UncheckedXPathException e = assertThrows(UncheckedXPathException.class, result::next);
    assertEquals("failed on 7", e.getXPathException().getMessage());
  }

  @Test
  void optimizeMarksTheLetsWhoseVariablesTheActionUses() throws Exception {
    LetExpression used = new LetExpression();
    LetExpression unused = new LetExpression();
    // The action is a reference to used's variable.
    MultithreadedForEach forEach = new MultithreadedForEach(numbers(2), new VariableReference(used), false, string("2"));
    used.setSequence(numbers(1));
    used.setSlotNumber(0);
    used.setAction(forEach);
    unused.setSequence(numbers(1));
    unused.setSlotNumber(1);
    // used binds slot 0 and holds the for-each; unused binds slot 1 and wraps used, but nothing
    // refers to its variable.
    unused.setAction(used);
    // optimize returns the same for-each and marks only the let whose variable the action reads.
    assertSame(forEach, forEach.optimize(new ExpressionVisitor(context.getConfiguration()), ContextItemStaticInfo.ABSENT));
    assertTrue(used.isNeedsEagerEvaluation());
    assertFalse(unused.isNeedsEagerEvaluation());
    // The action reads the variable on the worker threads.
    assertEquals(List.of(1.0, 1.0), read(unused.iterate(context), 2));
  }

  /**
   * Appends 1 to count as doubles and counts each append, so a test can see how far the producer
   * got.
   */
  private static PushEvaluator writing(int count, AtomicInteger written) {
    return (output, c) -> {
      for (int i = 1; i <= count; i++) {
        output.append(new DoubleValue(i), null, 0);
        written.incrementAndGet();
      }
      return null;
    };
  }

  @Test
  void pushToPullHandsOnEveryItemInOrder() throws Exception {
    // A hundred pushed items are read in order, then the iterator ends.
    SequenceIterator<Item> items = new PushToPull(writing(100, new AtomicInteger()), context).getIterator();
    List<Double> expected = new ArrayList<>();
    for (int i = 1; i <= 100; i++) {
      expected.add((double) i);
    }
    assertEquals(expected, read(items, 100));
    assertNull(items.next());
  }

  @Test
  void pushToPullPassesOnTheProducersErrorAndStopsItWhenClosed() throws Exception {
    // A checked error from the producer reaches the reader wrapped, on the first next.
    SequenceIterator<Item> failing = new PushToPull((output, c) -> {
      throw new XPathException("producer failed");
    }, context).getIterator();
    assertEquals("producer failed", assertThrows(UncheckedXPathException.class, failing::next).getXPathException().getMessage());
    // An unchecked error must reach the reader in the same way; the timeout fails the test instead
    // of letting the reader wait forever.
    SequenceIterator<Item> failingLazily = new PushToPull((output, c) -> {
      throw new UncheckedXPathException(new XPathException("producer failed lazily"));
    }, context).getIterator();
    assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertEquals("producer failed lazily",
        assertThrows(UncheckedXPathException.class, failingLazily::next).getXPathException().getMessage()));

    // The for-each, elaborated for push, is the producer here; the failure on 3 must arrive while
    // the ten reads are in progress.
    SequenceIterator<Item> forEach = new PushToPull(new MultithreadedForEach(numbers(10), doubling(3), false, string("2"))
        .makeElaborator().elaborateForPush(), context).getIterator();
    // The error takes the place of the items not yet read.
    assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertEquals("failed on 3",
        assertThrows(UncheckedXPathException.class, () -> read(forEach, 10)).getXPathException().getMessage()));

    // After 5 of 1000 items are read and the iterator is closed, the producer's count must not
    // change between two samples 200 ms apart and must stay at most 56. next then gives null.
    AtomicInteger written = new AtomicInteger();
    SequenceIterator<Item> items = new PushToPull(writing(1000, written), context).getIterator();
    read(items, 5);
    items.close();
    Thread.sleep(300);
    int stopped = written.get();
    Thread.sleep(200);
    assertEquals(stopped, written.get());
    assertTrue(stopped <= 56, "written: " + stopped);
    assertNull(items.next());
  }

  /** A configuration that keeps the threads and thread pools it makes. */
  private static final class Watched extends EnterpriseConfiguration {
    private final List<Thread> threads = new ArrayList<>();
    private final List<ExecutorService> pools = new ArrayList<>();
    private final MultithreadingFactory factory = new MultithreadingFactory() {
      @Override
      public Thread makeThread(Runnable runnable) {
        Thread thread = super.makeThread(runnable);
        threads.add(thread);
        return thread;
      }

      @Override
      public ExecutorService makeExecutorService(int threads) {
        ExecutorService pool = super.makeExecutorService(threads);
        pools.add(pool);
        return pool;
      }
    };

    @Override
    public MultithreadingFactory getMultithreadingFactory() {
      return factory;
    }
  }

  /** Collects garbage until the condition holds, for ten seconds at most. */
  private static boolean afterCollecting(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
      System.gc();
      Thread.sleep(100);
    }
    return condition.getAsBoolean();
  }

  @Test
  void iteratorsLeftUnfinishedReleaseTheirThreadsOnceUnreachable() throws Exception {
    Watched config = new Watched();
    XPathContext watched = new Controller(config).newXPathContext();
    // Only one of two items is read and the iterator is dropped; the for-each's pool must shut
    // down once the iterator is collected.
    read(new MultithreadedForEach(numbers(2), doubling(-1), false, string("2")).iterate(watched), 1);
    assertTrue(afterCollecting(() -> config.pools.get(0).isShutdown()));

    read(new PushToPull(writing(1000, new AtomicInteger()), watched).getIterator(), 5);
    // The producer is the last thread made; it must end once the half-read push-to-pull iterator
    // becomes unreachable.
    Thread producer = config.threads.get(config.threads.size() - 1);
    assertTrue(afterCollecting(() -> !producer.isAlive()));
  }
}
