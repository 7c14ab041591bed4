/*
 * Checks the streaming support. Two parts are covered: the posture and sweep worked out for unions
 * and root(), and the feeds that streaming adjuncts build for subsequence, where-populated,
 * try/catch, treat as and for-each-group group-adjacent. A feed is driven in order: open with a
 * Terminator, processItem for each item, then close. The test's own recorder feed sits at the end
 * of the line and appends each event or item string to the shared events list, which the
 * assertions compare. Hand-built body expressions with a set posture and sweep let the grouping
 * tests choose between a motionless body, run once per group, and a consuming body, given its own
 * feed.
 */
package com.welromex.ee.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.ee.stream.adjunct.RootExpressionAdjunct;
import com.welromex.ee.stream.adjunct.SnapshotFnAdjunct;
import com.welromex.ee.stream.adjunct.StreamingAdjunct;
import com.welromex.ee.stream.adjunct.SubscriptExpressionAdjunct;
import com.welromex.ee.stream.adjunct.SubsequenceAdjunct;
import com.welromex.ee.stream.adjunct.TreatFnAdjunct;
import com.welromex.ee.stream.adjunct.TryCatchAdjunct;
import com.welromex.ee.stream.feed.Feed;
import com.welromex.ee.stream.feed.FeedMaker;
import com.welromex.ee.stream.feed.FilteringFeed;
import com.welromex.ee.stream.watch.ForEachGroupPartitionAction;
import com.welromex.ee.stream.watch.Terminator;
import com.welromex.ee.stream.watch.WatchManager;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.Controller;
import net.sf.saxon.event.SequenceReceiver;
import net.sf.saxon.event.TreeReceiver;
import net.sf.saxon.expr.AxisExpression;
import net.sf.saxon.expr.ContextItemExpression;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Literal;
import net.sf.saxon.expr.RootExpression;
import net.sf.saxon.expr.StringLiteral;
import net.sf.saxon.expr.SubscriptExpression;
import net.sf.saxon.expr.SystemFunctionCall;
import net.sf.saxon.expr.TryCatch;
import net.sf.saxon.expr.VennExpression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.XPathContextMajor;
import net.sf.saxon.expr.instruct.Block;
import net.sf.saxon.expr.instruct.ForEachGroup;
import net.sf.saxon.expr.instruct.WherePopulated;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;
import net.sf.saxon.expr.parser.Loc;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.expr.parser.Token;
import net.sf.saxon.expr.parser.XPathParser;
import net.sf.saxon.expr.sort.GroupIterator;
import net.sf.saxon.functions.Subsequence_2;
import net.sf.saxon.functions.Subsequence_3;
import net.sf.saxon.functions.TreatFn;
import net.sf.saxon.functions.registry.XSLT30FunctionSet;
import net.sf.saxon.om.AxisInfo;
import net.sf.saxon.om.FingerprintedQName;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.pattern.NameTest;
import net.sf.saxon.pattern.NodeTestPattern;
import net.sf.saxon.pattern.UnionPattern;
import net.sf.saxon.sxpath.IndependentContext;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.linked.LinkedTreeBuilder;
import net.sf.saxon.type.Type;
import net.sf.saxon.value.DecimalValue;
import net.sf.saxon.value.DoubleValue;
import net.sf.saxon.value.IntegerValue;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;

import org.junit.jupiter.api.Test;

/**
 * Streaming: the analysis, patterns and feeds of the streaming adjuncts, and streamed
 * grouping.
 */
class StreamingTest {

  private final EnterpriseConfiguration config = new EnterpriseConfiguration();
  private final XPathContextMajor context = new Controller(config).newXPathContext();
  /**
   * One list per test instance; the recorder appends "open", each item's string value and "close".
   */
  private final List<String> events = new ArrayList<>();

  /** A feed at the end of the line, which writes down what reaches it. */
  private Feed recorder() {
    // A null downstream feed marks this as the last feed in the line.
    return new Feed(null, context) {
      @Override
      public void open(Terminator terminator) {
        events.add("open");
      }

      @Override
      public void processItem(Item item) {
        events.add(item.getStringValue());
      }

      @Override
      public void close() {
        events.add("close");
      }
    };
  }

  /**
   * The posture and sweep are set directly, so the union analysis sees the values given and does
   * not work them out.
   */
  private static Expression step(String name, Posture posture, Sweep sweep) {
    Expression step = new AxisExpression(AxisInfo.CHILD, new NameTest(Type.ELEMENT, "", name, null));
    step.setPostureAndSweep(new PostureAndSweep(posture, sweep));
    return step;
  }

  private static PostureAndSweep union(Expression lhs, Expression rhs, List<String> reasons) {
    VennExpression union = new VennExpression(lhs, Token.UNION, rhs);
    union.setLocation(new Loc("s.xsl", 7, 1));
    // The reasons list collects why an operand pair cannot stream; the tests also pass null when
    // they do not read it.
    return union.getStreamability(false, ContextItemStaticInfo.ABSENT, reasons);
  }

  @Test
  void unionAnalysisPatternAndSubsequenceFeed() throws XPathException {
    List<String> reasons = new ArrayList<>();
    // A striding operand and a crawling one, both consuming, give a crawling, consuming union.
    assertEquals(new PostureAndSweep(Posture.CRAWLING, Sweep.CONSUMING),
        union(step("a", Posture.STRIDING, Sweep.CONSUMING), step("b", Posture.CRAWLING, Sweep.CONSUMING), reasons));

    VennExpression union = new VennExpression(step("a", Posture.STRIDING, Sweep.CONSUMING), Token.UNION,
        step("b", Posture.STRIDING, Sweep.CONSUMING));
    // Two striding child steps turn into a union of two name-test patterns, one for each operand
    // in order.
    UnionPattern pattern = (UnionPattern) union.toStreamingPattern(config);
    assertEquals("a", ((NameTest) ((NodeTestPattern) pattern.getLHS()).getNodeTest()).getLocalPart());
    assertEquals("b", ((NameTest) ((NodeTestPattern) pattern.getRHS()).getNodeTest()).getLocalPart());

    Feed feed = subsequence(2, 3).getFeedMaker(0).makeItemFeed(new WatchManager(), recorder(), context);
    feed.open(new Terminator());
    for (String item : new String[] {"p", "q", "r", "s", "t", "u"}) {
      feed.processItem(new StringValue(item));
    }
    feed.close();
    // Items 2 to 4 of the six, q, r and s, pass through; open and close reach the recorder even
    // though the other items are dropped.
    assertEquals(List.of("open", "q", "r", "s", "close"), events);
  }

  @Test
  void unionOfMixedPosturesRoams() {
    List<String> reasons = new ArrayList<>();
    assertEquals(PostureAndSweep.ROAMING_AND_FREE_RANGING,
        union(step("a", Posture.CLIMBING, Sweep.MOTIONLESS), step("b", Posture.STRIDING, Sweep.CONSUMING), reasons));
    // Climbing with striding is a mixed posture, so the union roams and one reason is recorded.
    assertEquals(List.of("Operands of | expression on line 7 have mixed posture"), reasons);

    assertEquals(PostureAndSweep.ROAMING_AND_FREE_RANGING, union(step("a", Posture.ROAMING, Sweep.FREE_RANGING),
        step("b", Posture.GROUNDED, Sweep.MOTIONLESS), null));
    PostureAndSweep crawling = new PostureAndSweep(Posture.CRAWLING, Sweep.CONSUMING);
    // A grounded operand does not change the other operand's crawling result.
    assertEquals(crawling, union(step("a", Posture.GROUNDED, Sweep.MOTIONLESS), step("b", Posture.CRAWLING, Sweep.CONSUMING), null));
  }

  /** A streamed subsequence call with a start, and a length if one is given. */
  private SubsequenceAdjunct subsequence(int start, int... length) {
    SubsequenceAdjunct adjunct = new SubsequenceAdjunct();
    Expression startArg = Literal.makeLiteral(new IntegerValue(BigInteger.valueOf(start)));
    // With no length the two-argument subsequence is used, so the range runs to the end of the
    // input.
    adjunct.setExpression(length.length == 0
        ? new SystemFunctionCall(new Subsequence_2(), new Expression[] {new ContextItemExpression(), startArg})
        : new SystemFunctionCall(new Subsequence_3(), new Expression[] {new ContextItemExpression(), startArg,
            Literal.makeLiteral(new IntegerValue(BigInteger.valueOf(length[0])))}));
    return adjunct;
  }

  private static String answers(FilteringFeed.Filter filter) throws XPathException {
    // Positions 1 to 5 are tried; each answer is the filter's code for that position.
    int[] answers = new int[5];
    for (int position = 1; position <= 5; position++) {
      answers[position - 1] = filter.matches(null, position);
    }
    return java.util.Arrays.toString(answers);
  }

  @Test
  void subsequenceFilterSkipsKeepsAndStops() throws XPathException {
    // As the test expects, 0 skips a position before the range, 1 keeps one inside it and 2 stops
    // past its end; subsequence(2, 3) stops at position 5.
    assertEquals("[0, 1, 1, 1, 2]", answers(subsequence(2, 3).makeFilter(context, null)));
    // Without a length the filter never gives the stop code.
    assertEquals("[0, 0, 1, 1, 1]", answers(subsequence(3).makeFilter(context, null)));
  }

  private static NodeInfo element(String name, String text) {
    // With no startDocument call the root built is the element itself, not a document node.
    LinkedTreeBuilder builder = new LinkedTreeBuilder(null);
    builder.startElement(new FingerprintedQName("", "", name), null, null, 0);
    // A null text leaves the element empty, with the string value "".
    if (text != null) {
      builder.characters(text, null, 0);
    }
    builder.endElement();
    return builder.getCurrentRoot();
  }

  @Test
  void theExpressionsHandOutTheirAdjunctsAndWherePopulatedPassesOnlyNonEmptyItems() throws XPathException {
    IndependentContext env = new IndependentContext(config);
    // The XSLT 3.0 function library is needed for root() and snapshot() to parse.
    env.setFunctionLibrary(XSLT30FunctionSet.getInstance());
    SystemFunctionCall root = (SystemFunctionCall) new XPathParser().parse("root(.)", 0, 0, env);
    root.getArg(0).setPostureAndSweep(new PostureAndSweep(Posture.STRIDING, Sweep.MOTIONLESS));
    // With a striding, motionless argument, root(.) is climbing and motionless.
    assertEquals(new PostureAndSweep(Posture.CLIMBING, Sweep.MOTIONLESS),
        root.getStreamability(false, ContextItemStaticInfo.ABSENT, null));
    Expression dot = new ContextItemExpression();
    assertSame(SnapshotFnAdjunct.class, Expression.makeStreamingAdjunct(config, new XPathParser().parse("snapshot(.)", 0, 0, env)).getClass());
    assertSame(TreatFnAdjunct.class, Expression.makeStreamingAdjunct(config,
        new SystemFunctionCall(new TreatFn(SequenceType.SINGLE_ITEM), new Expression[] {dot})).getClass());
    assertSame(RootExpressionAdjunct.class, Expression.makeStreamingAdjunct(config, new RootExpression()).getClass());
    assertSame(SubscriptExpressionAdjunct.class, Expression.makeStreamingAdjunct(config,
        new SubscriptExpression(dot, Literal.makeLiteral(new IntegerValue(BigInteger.ONE)))).getClass());

    Feed feed = Expression.makeStreamingAdjunct(config, new WherePopulated(dot)).getFeedMaker(0)
        .makeItemFeed(new WatchManager(), recorder(), context);
    // The feed is not opened here, so only items reach the recorder: the empty element and the
    // empty string are dropped, and only b's text x is passed on.
    feed.processItem(element("a", null));
    feed.processItem(element("b", "x"));
    feed.processItem(new StringValue(""));
    assertEquals(List.of("x"), events);
  }

  @Test
  void wherePopulatedWritesAnElementWhoseOnlyChildIsACommentOrInstruction() throws XPathException {
    LinkedTreeBuilder builder = new LinkedTreeBuilder(context.getController().makePipelineConfiguration());
    Feed tree = new Feed(null, context) {
      @Override
      public void processItem(Item item) {
      }

      @Override
      public SequenceReceiver getReceiver() {
        // Anything written to this receiver goes into the builder, so the element can be read back
        // afterwards; plain items are ignored.
        return new TreeReceiver(builder);
      }
    };
    SequenceReceiver receiver = Expression.makeStreamingAdjunct(config, new WherePopulated(new ContextItemExpression()))
        .getFeedMaker(0).makeItemFeed(new WatchManager(), tree, context).getReceiver();
    // The element holds only a comment and a processing instruction and no text.
    receiver.startElement(new FingerprintedQName("", "", "e"), null, Loc.NONE, 0);
    receiver.startContent();
    receiver.comment("c", Loc.NONE, 0);
    receiver.processingInstruction("p", "d", Loc.NONE, 0);
    receiver.endElement();
    // The builder holds the element with both children, so where-populated let this element
    // through.
    NodeInfo element = builder.getCurrentRoot();
    assertEquals("e", element.getLocalPart());
    SequenceIterator<? extends NodeInfo> children = element.iterateAxis(AxisInfo.CHILD);
    assertEquals(Type.COMMENT, children.next().getNodeKind());
    assertEquals(Type.PROCESSING_INSTRUCTION, children.next().getNodeKind());
  }

  private Feed tryCatchFeed(TryCatch tryCatch) throws XPathException {
    TryCatchAdjunct adjunct = new TryCatchAdjunct();
    adjunct.setExpression(tryCatch);
    // The adjunct itself serves as the feed maker, with the try/catch expression it was given.
    Feed feed = adjunct.makeItemFeed(new WatchManager(), recorder(), context);
    feed.open(new Terminator());
    feed.processItem(new StringValue("tried"));
    return feed;
  }

  @Test
  void tryCatchFeedHoldsItemsUntilCloseOrCatches() throws XPathException {
    TryCatch tryCatch = new TryCatch(new ContextItemExpression());
    tryCatch.addCatchExpression(code -> code.getLocalPart().equals("FOER0000"), new StringLiteral("caught"));
    Feed feed = tryCatchFeed(tryCatch);
    // The item sent before close is held back and has not yet reached the recorder.
    assertEquals(List.of("open"), events);
    feed.close();
    // Closing without an error releases the held item before close.
    assertEquals(List.of("open", "tried", "close"), events);

    events.clear();
    Feed caught = tryCatchFeed(tryCatch);
    // FOER0000 matches the catch predicate's local name, so the held item is dropped and the catch
    // value is sent instead.
    caught.dynamicError(new XPathException("failed", "FOER0000"));
    caught.close();
    assertEquals(List.of("open", "caught", "close"), events);

    XPathException other = new XPathException("failed", "XPTY0004");
    // An error whose code the catch does not match is thrown again as the same exception object.
    XPathException thrown = assertThrows(XPathException.class, () -> tryCatchFeed(tryCatch).dynamicError(other));
    assertSame(other, thrown);
  }

  /** A body that gives its context item and position, and says whether it consumes. */
  private static Expression body(Sweep sweep, List<String> log) {
    Expression body = new Expression() {
      @Override
      public SequenceIterator<? extends Item> iterate(XPathContext context) {
        // Writes the current item's string value and its position, joined by "@", for example x@1,
        // so a test can see which item and position the body was run with.
        return new StringValue(context.getCurrentIterator().current().getStringValue() + "@"
            + context.getCurrentIterator().position()).iterate();
      }

      @Override
      public Expression copy(RebindingMap rebindings) {
        // Returning the same object avoids building copies of this anonymous expression.
        return this;
      }

      @Override
      protected StreamingAdjunct getStreamingAdjunct() {
        return new GroupFeedAdjunct(log);
      }
    };
    // Grounded with the given sweep: MOTIONLESS makes it a body run at each group start, and
    // CONSUMING gives it a feed for each group.
    body.setPostureAndSweep(new PostureAndSweep(Posture.GROUNDED, sweep));
    return body;
  }

  /** The feed a consuming body is given for each group: it writes down its key and its items. */
  private static class GroupFeedAdjunct extends StreamingAdjunct implements FeedMaker {
    private final List<String> log;

    GroupFeedAdjunct(List<String> log) {
      this.log = log;
    }

    @Override
    public Feed makeItemFeed(WatchManager watchManager, Feed out, XPathContext context) {
      return new Feed(out, context) {
        @Override
        public void open(Terminator terminator) {
          // At open the current iterator is taken to be the grouping iterator, so the group's key
          // can be logged.
          log.add("open " + ((GroupIterator) context.getCurrentIterator()).getCurrentGroupingKey().head().getStringValue());
        }

        @Override
        public void processItem(Item item) {
          log.add(item.getStringValue());
        }

        @Override
        public void close() {
          log.add("close");
        }
      };
    }
  }

  /** Streams the items through the feed of a for-each-group group-adjacent, as its adjunct makes it. */
  private void partition(Expression body, Expression key, Item... items) throws XPathException {
    // The select is the context item, and the key expression decides where adjacent runs split.
    ForEachGroup group = new ForEachGroup(new ContextItemExpression(), body, (byte) ForEachGroup.GROUP_ADJACENT, key);
    Feed action = Expression.makeStreamingAdjunct(config, group).getFeedMaker(0)
        .makeItemFeed(new WatchManager(), recorder(), context);
    action.open(new Terminator());
    for (Item item : items) {
      action.processItem(item);
    }
    action.close();
  }

  private static Item[] strings(String... values) {
    Item[] items = new Item[values.length];
    for (int i = 0; i < values.length; i++) {
      items[i] = new StringValue(values[i]);
    }
    return items;
  }

  @Test
  void partitionEvaluatesAMotionlessBodyAtEachGroupStart() throws XPathException {
    partition(body(Sweep.MOTIONLESS, null), new ContextItemExpression(), strings("x", "x", "y", "z", "z"));
    // x, x, y, z, z form three runs, so the body runs three times, at positions 1 to 3, on each
    // run's first item.
    assertEquals(List.of("open", "x@1", "y@2", "z@3", "close"), events);
  }

  @Test
  void partitionGivesAConsumingBodyAFeedPerGroup() throws XPathException {
    List<String> log = new ArrayList<>();
    partition(body(Sweep.CONSUMING, log), new ContextItemExpression(), strings("x", "x", "y"));
    // Each group gets its own feed, opened with its key and closed after its items; the items
    // reach the log, while the recorder sees only the outer open and close.
    assertEquals(List.of("open x", "x", "x", "close", "open y", "y", "close"), log);
    assertEquals(List.of("open", "close"), events);
  }

  @Test
  void adjacentKeysAreComparedAsEqComparesThem() throws XPathException {
    // 1, 1.0 and 1e0 are equal under eq, so they form one run keyed by the integer; 2 starts the
    // second.
    partition(body(Sweep.MOTIONLESS, null), new ContextItemExpression(), new IntegerValue(BigInteger.ONE),
        new DecimalValue(new BigDecimal("1.0")), new DoubleValue(1e0), new IntegerValue(BigInteger.TWO));
    assertEquals(List.of("open", "1@1", "2@2", "close"), events);
    events.clear();
    // The element's key is its atomized text p, which equals the string "p", so the two share a
    // group; q starts a new one.
    partition(body(Sweep.MOTIONLESS, null), new ContextItemExpression(), element("e", "p"), new StringValue("p"),
        new StringValue("q"));
    assertEquals(List.of("open", "p@1", "q@2", "close"), events);
  }

  @Test
  void aGroupingKeyThatIsNotOneItemIsAnError() {
    Expression twoItems = new Block(new Expression[] {new StringLiteral("a"), new StringLiteral("b")});
    // An empty sequence and a two-item sequence both break the rule that a group-adjacent key is
    // exactly one item.
    for (Expression key : new Expression[] {Literal.makeEmptySequence(), twoItems}) {
      XPathException error = assertThrows(XPathException.class,
          () -> partition(body(Sweep.MOTIONLESS, null), key, strings("x")));
      assertEquals("XTTE1100", error.getErrorCodeQName().getLocalPart());
    }
  }

  @Test
  void aMotionlessBodySeesTheGroupingKey() throws XPathException {
    Expression key = new Expression() {
      @Override
      public SequenceIterator<? extends Item> iterate(XPathContext context) {
        // Used below as the body, so each group's output is its grouping key, taken from the
        // current grouping iterator.
        return ((GroupIterator) context.getCurrentIterator()).getCurrentGroupingKey().head().iterate();
      }

      @Override
      public Expression copy(RebindingMap rebindings) {
        return this;
      }
    };
    key.setPostureAndSweep(new PostureAndSweep(Posture.GROUNDED, Sweep.MOTIONLESS));
    partition(key, new ContextItemExpression(), strings("x", "x", "y"));
    // x, x, y form two runs, keyed x and y.
    assertEquals(List.of("open", "x", "y", "close"), events);
  }

  /** Streams the strings through the feed of "treat as" the type. */
  private void treat(SequenceType type, String... items) throws XPathException {
    Feed feed = Expression.makeStreamingAdjunct(config, new SystemFunctionCall(new TreatFn(type),
        new Expression[] {new ContextItemExpression()})).getFeedMaker(0).makeItemFeed(new WatchManager(), recorder(), context);
    feed.open(new Terminator());
    for (Item item : strings(items)) {
      feed.processItem(item);
    }
    feed.close();
  }

  @Test
  void aStreamedTreatAsChecksTheCardinalityOfItsType() throws XPathException {
    // The second item breaks the exactly-one cardinality; the first has already been passed on, as
    // the events show.
    XPathException two = assertThrows(XPathException.class, () -> treat(SequenceType.SINGLE_ITEM, "t", "u"));
    assertEquals("XPDY0050", two.getErrorCodeQName().getLocalPart());
    assertEquals(List.of("open", "t"), events);
    // With no items the error comes when the feed closes, since no item broke the rule earlier.
    XPathException none = assertThrows(XPathException.class, () -> treat(SequenceType.SINGLE_ITEM));
    assertEquals("XPDY0050", none.getErrorCodeQName().getLocalPart());
    events.clear();
    treat(SequenceType.OPTIONAL_ITEM);
    treat(SequenceType.ANY_SEQUENCE, "t", "u");
    // An empty input suits the optional type, and any count suits the unbounded one, so each run
    // ends with a normal close.
    assertEquals(List.of("open", "close", "open", "t", "u", "close"), events);
  }

  @Test
  void groupingOtherThanAdjacentIsRefused() {
    ForEachGroup group = new ForEachGroup(new ContextItemExpression(), body(Sweep.MOTIONLESS, null),
        (byte) ForEachGroup.GROUP_BY, new ContextItemExpression());
    ForEachGroupPartitionAction action = new ForEachGroupPartitionAction(new WatchManager(), group, recorder(), context);
    // Only group-adjacent is streamed here; a group-by is refused when the feed opens.
    assertThrows(XPathException.class, () -> action.open(new Terminator()));
    // The recorder downstream was opened before the refusal was thrown.
    assertTrue(events.contains("open"));
  }
}
