/*
 * Checks how template-rule patterns are optimized. The checks cover preconditions that several
 * rules share, specialising a pattern for a name or node kind, positional predicates, index
 * definitions, predicate rewrites, the comparison-predicate rule index and the WhichOf expression.
 * Each test parses patterns against one configuration and its static context, wraps them with
 * Adjunct.getPatternAdjunct, and tries the results on small documents. The read* calls register
 * definitions on the configuration, and the optimization object taken from that configuration
 * shows their effect. The helpers build documents, find elements by child position, and make a
 * context whose focus is one node.
 */
package com.welromex.ee.pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.ee.expr.WhichOf;
import com.welromex.ee.pattern.preconditions.ComparisonPredicateIndex;
import com.welromex.ee.pattern.preconditions.EmptyPreconditions;
import com.welromex.ee.pattern.preconditions.IndexDefn;
import com.welromex.ee.pattern.preconditions.IndexMatcher;
import com.welromex.ee.pattern.preconditions.Matcher;
import com.welromex.ee.pattern.preconditions.RealPreconditions;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.Controller;
import net.sf.saxon.expr.AxisExpression;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.GeneralComparison;
import net.sf.saxon.expr.Literal;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.Token;
import net.sf.saxon.om.AxisInfo;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NamePool;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.pattern.BooleanExpressionPattern;
import net.sf.saxon.pattern.CombinedNodeTest;
import net.sf.saxon.pattern.NameTest;
import net.sf.saxon.pattern.NodeKindTest;
import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.pattern.NodeTestPattern;
import net.sf.saxon.pattern.Pattern;
import net.sf.saxon.pattern.PatternWithPredicate;
import net.sf.saxon.sxpath.IndependentContext;
import net.sf.saxon.trans.Rule;
import net.sf.saxon.trans.UncheckedXPathException;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.ManualIterator;
import net.sf.saxon.type.Type;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.Int64Value;

import org.junit.jupiter.api.Test;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Template-rule pattern optimization.
 */
class PatternOptimizationTest {

  /**
   * JUnit 5 creates a new instance for each test method by default, so definitions one test reads
   * into this configuration do not reach another test.
   */
  private final EnterpriseConfiguration config = new EnterpriseConfiguration();
  private final IndependentContext env = new IndependentContext(config);
  private final XPathContext context = new Controller(config).newXPathContext();
  /**
   * This is taken from the configuration rather than built here, so later
   * PatternOptimizationEE.read* calls on config are visible through it, as the isUseIndexRules and
   * isPreconditions assertions show.
   */
  private final PatternOptimizationEE optimization =
      (PatternOptimizationEE) config.getDefaultXsltCompilerInfo().getPatternOptimization();

  private Pattern pattern(String text) throws XPathException {
    // Parses the text as an XSLT pattern in the shared static context.
    return Pattern.make(text, env, null);
  }

  /**
   * Each index in the path picks the zero-based child at that position, counting every child node
   * and not just elements; for example element(root, 0, 1) is the second child of root's first
   * child. The documents in these tests contain no whitespace text, so the indexes count elements
   * only. The path must exist: a position past the last child gives null, and the next step would
   * fail on it.
   */
  private NodeInfo element(NodeInfo node, int... path) {
    for (int index : path) {
      var children = node.iterateAxis(AxisInfo.CHILD);
      for (int i = 0; i < index; i++) {
        children.next();
      }
      node = children.next();
    }
    return node;
  }

  private NodeInfo document(String xml) throws XPathException {
    // The result is the document node, so callers use element(document(...), 0) to reach the
    // outermost element.
    return config.buildDocumentTree(new StreamSource(new StringReader(xml))).getRootNode();
  }

  /**
   * Takes alternating name and value arguments. Each name is used as both the local and the
   * qualified name, with no namespace. An odd count fails on the missing last value.
   */
  private static AttributesImpl attributes(String... namesAndValues) {
    AttributesImpl attributes = new AttributesImpl();
    for (int i = 0; i < namesAndValues.length; i += 2) {
      attributes.addAttribute("", namesAndValues[i], namesAndValues[i], "CDATA", namesAndValues[i + 1]);
    }
    return attributes;
  }

  @Test
  void aSharedParentConditionIsCheckedOncePerItem() throws Exception {
    // Stands for the parent::section step. The assertions compare it by equality, not identity,
    // with the precondition each rule reports.
    Expression parentSection = new AxisExpression(AxisInfo.PARENT, new NameTest(Type.ELEMENT, "", "section", null));
    RealPreconditions preconditions = new RealPreconditions(optimization);
    for (String text : new String[] {"section/para", "section/note[@type='warn']"}) {
      // The predicate on @type in the second pattern adds nothing: both patterns report only the
      // parent test as their precondition.
      Set<Expression> found = Adjunct.getPatternAdjunct(pattern(text)).getPreconditions(optimization);
      assertEquals(Set.of(parentSection), found);
      preconditions.addAll(found);
    }
    // process() runs once all rules' preconditions are added and before getIndexes, which maps
    // each distinct precondition to its number.
    preconditions.process();
    Map<Expression, Integer> indexes = preconditions.getIndexes();
    // The numbers of the preconditions that one rule needs checked; here there is only the shared
    // parent test.
    int[] index = {indexes.get(parentSection)};

    // element(root, 0, 0) is the para inside section, and element(root, 1, 0) is the para inside
    // div.
    NodeInfo root = element(document("<r><section><para/></section><div><para/></div></r>"), 0);
    Matcher matcher = preconditions.makeRuleSearchState(null);
    assertTrue(matcher.check(index, element(root, 0, 0), context));
    assertTrue(matcher.check(index, element(root, 0, 0), context));
    // Two checks of the same item both succeed, and the matcher reports the count in its own
    // format.
    assertEquals("2 ", matcher.getSuccess());
    // Resets the matcher before a new item is tried, so the failure recorded next is counted on
    // its own.
    matcher.reset();
    assertFalse(matcher.check(index, element(root, 1, 0), context));
    assertEquals("1 ", matcher.getFailure());
    // The empty-preconditions search state must also accept reset; the test only requires that
    // this does not throw.
    new EmptyPreconditions().makeRuleSearchState(null).reset();
  }

  /** The context with the node as its focus. */
  private XPathContext focus(NodeInfo node) {
    // A minor context keeps the controller. The ManualIterator makes the node the context item at
    // position 1.
    XPathContext focus = context.newMinorContext();
    focus.setCurrentIterator(new ManualIterator(node));
    return focus;
  }

  @Test
  void aPositionalPatternMatchesOnlyTheNodeAtItsPositionAmongThoseItsTestSelects() throws Exception {
    // The children of chapter are para, note, para, para, so the second para is child 2, counting
    // from zero.
    NodeInfo chapter = element(document("<chapter><para/><note/><para/><para/></chapter>"), 0);
    PatternADJ second = Adjunct.getPatternAdjunct(pattern("para[2]"));
    Pattern forPara = second.optimizeForName(NamePool.getStandardFingerprint("", "para"));
    // Specialised for the name, it is tried on para elements only.
    for (int i : new int[] {0, 2, 3}) {
      // Children 0 and 3 are paras too, but only child 2 is second among the paras; note is left
      // out because the name-specialised pattern is only tried on para.
      assertEquals(i == 2, forPara.matches(element(chapter, i), context), "child " + i);
    }
    // The cast holds only because applyAxis returns a BooleanExpressionPattern for this pattern.
    Expression step = ((BooleanExpressionPattern) second.applyAxis((byte) AxisInfo.CHILD)).getExpression();
    SequenceIterator<? extends Item> selected = step.iterate(focus(chapter));
    // The note between the paras does not count towards the position, so child 2 is selected and
    // nothing after it.
    assertEquals(element(chapter, 2), selected.next());
    assertNull(selected.next());
  }

  @Test
  void theDita2IndexServesAClassRule() throws Exception {
    // Turning on the dita2 option is what makes isUseIndexRules true and fills indexDefnList.
    PatternOptimizationEE.readPatternOptimization(config, attributes("dita2", "true"));
    assertTrue(optimization.isUseIndexRules());
    Set<IndexDefn.Indexation> found = Adjunct.getPatternAdjunct(pattern("*[contains(@class,' topic/p ')]"))
        .index(optimization.indexDefnList);
    assertEquals(1, found.size());
    IndexDefn.Indexation index = found.iterator().next();
    NodeInfo classes = element(document("<r><e class='- topic/p '/><e class='- topic/ph '/></r>"), 0);
    // Rebuilds the comparison the index stands for, so its key expression and value can be tried
    // on each node.
    Expression lookup = new GeneralComparison(index.expr, Token.EQUALS, index.value);
    assertTrue(lookup.effectiveBooleanValue(focus(element(classes, 0))));
    // The class "- topic/ph " is not equal to the indexed value, although it starts like "
    // topic/p".
    assertFalse(lookup.effectiveBooleanValue(focus(element(classes, 1))));
    // Without the surrounding spaces the contains argument fits no index definition, so no
    // indexation is found.
    assertTrue(Adjunct.getPatternAdjunct(pattern("*[contains(@class,'topic/p')]")).index(optimization.indexDefnList).isEmpty());
  }

  @Test
  void aPositionalStepInAPathSelectsAndMatchesOnlyTheNodeAtItsPosition() throws Exception {
    // Both chapter and appendix hold two paras, and each para holds a b whose text is its order in
    // the document, 1 to 4.
    NodeInfo root = element(document("<r><chapter><para><b>1</b></para><para><b>2</b></para></chapter>"
        + "<appendix><para><b>3</b></para><para><b>4</b></para></appendix></r>"), 0);
    Expression step = ((BooleanExpressionPattern) Adjunct.getPatternAdjunct(pattern("chapter/para[2]"))
        .applyAxis((byte) AxisInfo.CHILD)).getExpression();
    // From chapter, the step selects only chapter's second para.
    SequenceIterator<? extends Item> selected = step.iterate(focus(element(root, 0)));
    assertEquals(element(root, 0, 1), selected.next());
    assertNull(selected.next());
    // Under appendix the step selects nothing, because the pattern requires a chapter parent.
    assertNull(step.iterate(focus(element(root, 1))).next());
    Pattern optimized = Adjunct.getPatternAdjunct(pattern("chapter/para[2]/b")).optimizePattern();
    for (int[] b : new int[][] {{0, 0, 0}, {0, 1, 0}, {1, 1, 0}}) {
      // Only {0, 1, 0}, the b in chapter's second para with text 2, matches; b 1 fails the
      // position and b 3 fails the parent name. The string value is used as the failure message.
      assertEquals(b[0] == 0 && b[1] == 1, optimized.matches(element(root, b), context), element(root, b).getStringValue());
    }
  }

  /** The rules' preconditions, as the mode's matcher checks them: the rule each item chooses. */
  @Test
  void aPreconditionDefinitionGivesTheRulesComparisonsTheirPrecondition() throws Exception {
    // Every rule that compares @role with a value, such as $r, gets @role as its precondition.
    PatternOptimizationEE.readPatternPrecondition(config, attributes("pattern", "*[@role = $r]", "to", "@role"));
    assertTrue(optimization.isPreconditions());
    RealPreconditions preconditions = new RealPreconditions(optimization);
    Expression role = new AxisExpression(AxisInfo.ATTRIBUTE, new NameTest(Type.ATTRIBUTE, "", "role", null));
    String[] rules = {"para[@role='intro']", "note[@role='tip']"};
    for (String rule : rules) {
      Set<Expression> found = Adjunct.getPatternAdjunct(pattern(rule)).getPreconditions(optimization);
      assertEquals(Set.of(role), found);
      preconditions.addAll(found);
    }
    // A rule that compares another attribute fits no definition and so gets no precondition.
    assertTrue(Adjunct.getPatternAdjunct(pattern("para[@kind='x']")).getPreconditions(optimization).isEmpty());
    preconditions.process();
    // Both rules share the one @role precondition, so one index serves them both.
    int[] index = {preconditions.getIndexes().get(role)};
    // The first note has no role attribute, so the precondition fails on it before its pattern is
    // tried.
    NodeInfo root = element(document("<r><note/><para role='intro'/><note role='tip'/></r>"), 0);
    String[] chosen = new String[3];
    for (int item = 0; item < 3; item++) {
      // A new search state for each item, so counts from one item do not carry over to the next.
      Matcher matcher = preconditions.makeRuleSearchState(null);
      for (String rule : rules) {
        // Because && short-circuits, the full pattern is tried only once the precondition passes,
        // and no rule is tried after one has been chosen.
        if (chosen[item] == null && matcher.check(index, element(root, item), context)
            && pattern(rule).matches(element(root, item), context)) {
          chosen[item] = rule;
        }
      }
    }
    // The note without a role matches no rule, the intro para takes the first rule and the tip
    // note takes the second.
    assertEquals(Arrays.asList(null, rules[0], rules[1]), Arrays.asList(chosen));
  }

  @Test
  void aPreconditionDefinitionOnOneNameGivesNothingToARuleOnAnother() throws Exception {
    // This definition applies only to para rules comparing @n, and gives them a parent::chapter
    // precondition.
    PatternOptimizationEE.readPatternPrecondition(config, attributes("pattern", "para[@n = $v]", "to", "parent::chapter"));
    Expression parentChapter = new AxisExpression(AxisInfo.PARENT, new NameTest(Type.ELEMENT, "", "chapter", null));
    assertEquals(Set.of(parentChapter), Adjunct.getPatternAdjunct(pattern("para[@n='1']")).getPreconditions(optimization));
    // The rule's element name differs from the definition's, so no precondition is given.
    assertTrue(Adjunct.getPatternAdjunct(pattern("note[@n='1']")).getPreconditions(optimization).isEmpty());
  }

  @Test
  void patternsAreSpecialisedForANameOrAKind() throws Exception {
    PatternADJ adjunct = Adjunct.getPatternAdjunct(pattern("section/para"));
    // The pattern can match a para, so a pattern specialised for that name exists; for note, or
    // for text nodes, the specialisation is null because nothing can match.
    assertNotNull(adjunct.optimizeForName(NamePool.getStandardFingerprint("", "para")));
    assertNull(adjunct.optimizeForName(NamePool.getStandardFingerprint("", "note")));
    assertNull(adjunct.optimizeForType(Type.TEXT));

    NodeTest elementPara = new CombinedNodeTest(new NameTest(Type.ELEMENT, "", "para", null), Token.INTERSECT, NodeKindTest.ELEMENT);
    PatternADJ combined = Adjunct.getPatternAdjunct(new NodeTestPattern(elementPara));
    // Specialising for the element kind gives back a pattern with an equal node test.
    assertEquals(elementPara, ((NodeTestPattern) combined.optimizeForType(Type.ELEMENT)).getNodeTest());
    assertNull(combined.optimizeForType(Type.TEXT));
    // For a matching name the node-test adjunct returns the very same test object.
    assertSame(elementPara, Adjunct.getNodeTestAdjunct(elementPara).optimizeForName(NamePool.getStandardFingerprint("", "para")));
  }

  @Test
  void aRewriteDefinitionReplacesAMatchingPredicate() throws Exception {
    // The Java string holds the regular expression \s+, so the rewrite splits @class on whitespace
    // and compares the tokens with $s.
    PatternOptimizationEE.readPatternRewrite(config, attributes("pattern", "contains(@class, $s)",
        "to", "tokenize(@class, '\\s+') = $s"));
    assertTrue(optimization.isUseRewrites());
    PatternADJ rewritten = (PatternADJ) Adjunct.getPatternAdjunct(pattern("*[contains(@class, 'x')]"))
        .processRewrites(optimization);
    // This is the expected predicate: the rewrite's to expression with the rule's literal 'x' in
    // place of $s. The comparison relies on structural expression equality.
    Expression expected = new net.sf.saxon.expr.parser.XPathParser().parse("tokenize(@class, '\\s+') = 'x'", 0, 0, env);
    assertEquals(expected, ((PatternWithPredicate) rewritten.pattern).getPredicate());

    XPathException refused = assertThrows(XPathException.class,
        () -> PatternOptimizationEE.readPatternPrecondition(config, attributes("pattern", "para")));
    assertEquals("preCon must have @pattern,@to attributes", refused.getMessage());
  }

  @Test
  void anIndexFindsTheRuleByTheValueOfTheComparison() throws Exception {
    ComparisonPredicateIndex index = new ComparisonPredicateIndex();
    // These two rules differ only in the literal compared with @class, which becomes their index
    // key.
    Rule a = new Rule(pattern("*[@class = 'a']"), 0, 0, 0);
    Rule b = new Rule(pattern("*[@class = 'b']"), 0, 0, 1);
    index.add(a);
    index.add(b);
    // Set to the number of rules added.
    index.setMinRules(2);
    index.optimize();
    IndexMatcher matcher = index.makeRuleSearchState(null);
    // For class b the index gives only rule b; rule a is never returned, because it is found by
    // value and not tried in turn.
    matcher.prepareEval(element(document("<p class='b'/>"), 0), context);
    assertSame(b, matcher.next().getObject());
    assertNull(matcher.next());

    // A rule comparing with no literal is left out; an error in evaluating the index is thrown.
    ComparisonPredicateIndex sums = new ComparisonPredicateIndex();
    sums.add(new Rule(pattern("*[@class = @kind]"), 0, 0, 2));
    // In XPath, adding 1 to the attribute value x needs a cast to a number, which fails for "x";
    // that failure comes out of next() as an unchecked exception.
    sums.add(new Rule(pattern("*[@n + 1 = 2]"), 0, 0, 3));
    sums.setMinRules(1);
    sums.optimize();
    IndexMatcher failing = sums.makeRuleSearchState(null);
    failing.prepareEval(element(document("<p class='b' n='x'/>"), 0), context);
    assertThrows(UncheckedXPathException.class, () -> {
      while (failing.next() != null) {
      }
    });
  }

  @Test
  void whichOfGivesTheFirstTrueCondition() throws Exception {
    Expression f = Literal.makeLiteral(BooleanValue.FALSE);
    Expression t = Literal.makeLiteral(BooleanValue.TRUE);
    // The result is 1 when the first true operand is the second, so positions count from zero. The
    // third operand is a copy, so no expression object appears twice.
    assertEquals(new Int64Value(1), new WhichOf(new Expression[] {f, t, t.copy(null)}).evaluateItem(context));
    // With no true operand the result is empty, which evaluateItem returns as null.
    assertNull(new WhichOf(new Expression[] {f, f.copy(null)}).evaluateItem(context));
  }
}
