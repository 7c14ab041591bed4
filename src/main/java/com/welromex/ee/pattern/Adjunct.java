/*
 * Maps Saxon pattern, node-test and expression classes to adjunct classes, and builds the matching
 * adjunct for a given object by reflection. Each of the three factory methods looks up the
 * object's exact runtime class in its own static table. It then calls that adjunct's one-argument
 * constructor with the object. If there is no entry or construction fails, it falls back to a
 * generic adjunct. The tables are filled once in the static initializer and then only read by the
 * factories, while processRewrites and index give defaults that subclasses override.
 */
package com.welromex.ee.pattern;

import com.welromex.ee.expr.AtomizerADJ;
import com.welromex.ee.expr.AxisExpressionADJ;
import com.welromex.ee.expr.BinaryExpressionADJ;
import com.welromex.ee.expr.BlockADJ;
import com.welromex.ee.expr.CardinalityCheckerADJ;
import com.welromex.ee.expr.CastExpressionADJ;
import com.welromex.ee.expr.ComparisonADJ;
import com.welromex.ee.expr.ContextItemExpressionADJ;
import com.welromex.ee.expr.ExpressionADJ;
import com.welromex.ee.expr.FilterExpressionADJ;
import com.welromex.ee.expr.ItemCheckerADJ;
import com.welromex.ee.expr.OrExpressionADJ;
import com.welromex.ee.expr.SimpleStepExpressionADJ;
import com.welromex.ee.expr.SingletonAtomizerADJ;
import com.welromex.ee.expr.SlashExpressionADJ;
import com.welromex.ee.expr.StringLiteralADJ;
import com.welromex.ee.expr.SystemFunctionCallADJ;
import com.welromex.ee.expr.UnaryExpressionADJ;
import com.welromex.ee.expr.UntypedSequenceConverterADJ;
import com.welromex.ee.expr.VariableReferenceADJ;
import com.welromex.ee.expr.WhichOf;
import com.welromex.ee.expr.WhichOfADJ;
import com.welromex.ee.pattern.preconditions.IndexDefn;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.saxon.expr.Atomizer;
import net.sf.saxon.expr.AxisExpression;
import net.sf.saxon.expr.BinaryExpression;
import net.sf.saxon.expr.CardinalityChecker;
import net.sf.saxon.expr.CastExpression;
import net.sf.saxon.expr.ContextItemExpression;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.FilterExpression;
import net.sf.saxon.expr.GeneralComparison;
import net.sf.saxon.expr.GeneralComparison20;
import net.sf.saxon.expr.ItemChecker;
import net.sf.saxon.expr.OrExpression;
import net.sf.saxon.expr.SimpleStepExpression;
import net.sf.saxon.expr.SingletonAtomizer;
import net.sf.saxon.expr.SlashExpression;
import net.sf.saxon.expr.StringLiteral;
import net.sf.saxon.expr.SystemFunctionCall;
import net.sf.saxon.expr.UnaryExpression;
import net.sf.saxon.expr.UntypedSequenceConverter;
import net.sf.saxon.expr.ValueComparison;
import net.sf.saxon.expr.VariableReference;
import net.sf.saxon.expr.instruct.Block;
import net.sf.saxon.pattern.AncestorQualifiedPattern;
import net.sf.saxon.pattern.AnyChildNodeTest;
import net.sf.saxon.pattern.AnyNodeTest;
import net.sf.saxon.pattern.BooleanExpressionPattern;
import net.sf.saxon.pattern.CombinedNodeTest;
import net.sf.saxon.pattern.ContentTypeTest;
import net.sf.saxon.pattern.DocumentNodeTest;
import net.sf.saxon.pattern.ExceptPattern;
import net.sf.saxon.pattern.GeneralNodePattern;
import net.sf.saxon.pattern.GeneralPositionalPattern;
import net.sf.saxon.pattern.IntersectPattern;
import net.sf.saxon.pattern.LocalNameTest;
import net.sf.saxon.pattern.MultipleNodeKindTest;
import net.sf.saxon.pattern.NameTest;
import net.sf.saxon.pattern.NamespaceTest;
import net.sf.saxon.pattern.NodeKindTest;
import net.sf.saxon.pattern.NodeSetPattern;
import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.pattern.NodeTestPattern;
import net.sf.saxon.pattern.Pattern;
import net.sf.saxon.pattern.PatternThatSetsCurrent;
import net.sf.saxon.pattern.PatternWithPredicate;
import net.sf.saxon.pattern.SameNameTest;
import net.sf.saxon.pattern.SimplePositionalPattern;
import net.sf.saxon.pattern.UnionPattern;
import net.sf.saxon.pattern.UniversalPattern;

/**
 * An adjunct permits the patterns and expressions to do much more using the
 * processing API. It is also used for rewriting the expression.
 */
public abstract class Adjunct {

    /**
     * Pattern class to adjunct class, keyed by exact class, so a subclass of a listed pattern
     * finds no entry. ExceptPattern and UniversalPattern map straight to the plain PatternADJ.
     */
    static HashMap<Class<? extends Pattern>, Class<? extends PatternADJ>> adjuncts = new HashMap<Class<? extends Pattern>, Class<? extends PatternADJ>>();

    /**
     * Node-test table, filled in the static initializer. Several tests map to the generic
     * NodeTestADJ, including NodeTest itself, whose entry only matches an object whose runtime
     * class is exactly NodeTest.
     */
    static HashMap<Class<? extends NodeTest>, Class<? extends NodeTestADJ>> adjunctsNodeTest;

    /**
     * Expression table. GeneralComparison, GeneralComparison20 and ValueComparison share
     * ComparisonADJ. Subclasses of listed expressions miss this table and go through the
     * instanceof fallbacks in getExpressionAdjunct.
     */
    static HashMap<Class<? extends Expression>, Class<? extends ExpressionADJ>> adjunctsExpression;

    static {

        adjuncts.put(AncestorQualifiedPattern.class, AncestorQualifiedPatternADJ.class);
        adjuncts.put(BooleanExpressionPattern.class, BooleanExpressionPatternADJ.class);
        adjuncts.put(ExceptPattern.class, PatternADJ.class);
        adjuncts.put(GeneralNodePattern.class, GeneralNodePatternADJ.class);
        adjuncts.put(GeneralPositionalPattern.class, GeneralPositionalPatternADJ.class);
        adjuncts.put(IntersectPattern.class, IntersectPatternADJ.class);
        adjuncts.put(NodeSetPattern.class, NodeSetPatternADJ.class);
        adjuncts.put(NodeTestPattern.class, NodeTestPatternADJ.class);
        adjuncts.put(PatternThatSetsCurrent.class, PatternThatSetsCurrentADJ.class);
        adjuncts.put(PatternWithPredicate.class, PatternWithPredicateADJ.class);
        adjuncts.put(SimplePositionalPattern.class, SimplePositionalPatternADJ.class);
        adjuncts.put(UnionPattern.class, UnionPatternADJ.class);
        adjuncts.put(UniversalPattern.class, PatternADJ.class);

        adjunctsNodeTest = new HashMap<Class<? extends NodeTest>, Class<? extends NodeTestADJ>>();

        adjunctsNodeTest.put(AnyChildNodeTest.class, NodeTestADJ.class);
        adjunctsNodeTest.put(AnyNodeTest.class, NodeTestADJ.class);
        adjunctsNodeTest.put(CombinedNodeTest.class, CombinedNodeTestADJ.class);
        adjunctsNodeTest.put(ContentTypeTest.class, ContentTypeTestADJ.class);
        adjunctsNodeTest.put(DocumentNodeTest.class, NodeTestADJ.class);
        adjunctsNodeTest.put(LocalNameTest.class, LocalNameTestADJ.class);
        adjunctsNodeTest.put(MultipleNodeKindTest.class, NodeTestADJ.class);
        adjunctsNodeTest.put(NamespaceTest.class, NodeTestADJ.class);
        adjunctsNodeTest.put(NameTest.class, NameTestADJ.class);
        adjunctsNodeTest.put(NodeKindTest.class, NodeKindTestADJ.class);
        adjunctsNodeTest.put(NodeTest.class, NodeTestADJ.class);
        adjunctsNodeTest.put(SameNameTest.class, NodeTestADJ.class);

        adjunctsExpression = new HashMap<Class<? extends Expression>, Class<? extends ExpressionADJ>>();

        adjunctsExpression.put(Atomizer.class, AtomizerADJ.class);
        adjunctsExpression.put(AxisExpression.class, AxisExpressionADJ.class);
        adjunctsExpression.put(Block.class, BlockADJ.class);
        adjunctsExpression.put(CardinalityChecker.class, CardinalityCheckerADJ.class);
        adjunctsExpression.put(CastExpression.class, CastExpressionADJ.class);
        adjunctsExpression.put(ContextItemExpression.class, ContextItemExpressionADJ.class);
        adjunctsExpression.put(FilterExpression.class, FilterExpressionADJ.class);
        adjunctsExpression.put(GeneralComparison.class, ComparisonADJ.class);
        adjunctsExpression.put(GeneralComparison20.class, ComparisonADJ.class);
        adjunctsExpression.put(ItemChecker.class, ItemCheckerADJ.class);
        adjunctsExpression.put(OrExpression.class, OrExpressionADJ.class);
        adjunctsExpression.put(SimpleStepExpression.class, SimpleStepExpressionADJ.class);
        adjunctsExpression.put(SingletonAtomizer.class, SingletonAtomizerADJ.class);
        adjunctsExpression.put(SlashExpression.class, SlashExpressionADJ.class);
        adjunctsExpression.put(StringLiteral.class, StringLiteralADJ.class);
        adjunctsExpression.put(SystemFunctionCall.class, SystemFunctionCallADJ.class);
        adjunctsExpression.put(UntypedSequenceConverter.class, UntypedSequenceConverterADJ.class);
        adjunctsExpression.put(ValueComparison.class, ComparisonADJ.class);
        adjunctsExpression.put(VariableReference.class, VariableReferenceADJ.class);
        adjunctsExpression.put(WhichOf.class, WhichOfADJ.class);

    }

    /**
     * Returns an adjunct for the pattern and never returns null. For example, a UnionPattern finds
     * UnionPatternADJ, built through its public constructor taking Pattern. A class with no entry,
     * or one whose adjunct cannot be built, gets a plain PatternADJ. p must not be null, since its
     * class is read first.
     */
    public static PatternADJ getPatternAdjunct(Pattern p) {
        Class<? extends PatternADJ> c = adjuncts.get(p.getClass());
        PatternADJ pa = null;
        if (c != null) {
            try {
                // getConstructor needs a public constructor whose parameter type is exactly
                // Pattern. A constructor declared with a narrower parameter type is not found, so
                // NoSuchMethodException is thrown and the fallback is used.
                Constructor constructor = c.getConstructor(Pattern.class);
                pa = (PatternADJ) constructor.newInstance(p);
            } catch (NoSuchMethodException e) {
                // Each reflection failure only prints the stack trace, so pa stays null and the
                // fallback below takes over.
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        if (pa != null) {
            return pa;
        }
        return new PatternADJ(p); // Fall back
    }

    /**
     * Same scheme as getPatternAdjunct, applied to node tests. It uses an exact-class lookup and a
     * public constructor taking NodeTest. It returns a plain NodeTestADJ when nothing matches or
     * construction fails.
     */
    public static NodeTestADJ getNodeTestAdjunct(NodeTest nt) {
        Class<? extends NodeTestADJ> c = adjunctsNodeTest.get(nt.getClass());
        NodeTestADJ pa = null;
        if (c != null) {
            try {
                Constructor constructor = c.getConstructor(NodeTest.class);
                pa = (NodeTestADJ) constructor.newInstance(nt);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        if (pa != null) {
            return pa;
        }
        return new NodeTestADJ(nt); // Fall back
    }

    /**
     * Tries the table first. If that gives nothing, it checks BinaryExpression, UnaryExpression,
     * VariableReference and SystemFunctionCall in that order and uses the first supertype that
     * matches. Anything else gets a plain ExpressionADJ.
     */
    public static ExpressionADJ getExpressionAdjunct(Expression expr) {
        Class<? extends ExpressionADJ> c = adjunctsExpression.get(expr.getClass());
        ExpressionADJ ea = null;
        if (c != null) {
            try {
                Constructor constructor = c.getConstructor(Expression.class);
                ea = (ExpressionADJ) constructor.newInstance(expr);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        if (ea != null) {
            return ea;
        }
        // These instanceof checks catch subclasses that the exact-class table misses. They also
        // catch listed classes whose adjunct failed to construct. For example, an expression
        // extending BinaryExpression with no entry of its own gets BinaryExpressionADJ.
        if (expr instanceof BinaryExpression) {
            return new BinaryExpressionADJ(expr);
        }
        if (expr instanceof UnaryExpression) {
            return new UnaryExpressionADJ(expr);
        }
        if (expr instanceof VariableReference) {
            return new VariableReferenceADJ(expr);
        }
        if (expr instanceof SystemFunctionCall) {
            return new SystemFunctionCallADJ(expr);
        }
        return new ExpressionADJ(expr); // Fall back
    }

    /**
     * Process the expression rewrites on this or a sub-expression and return its
     * replacement. If this method returns null, the expression is unchanged.
     *
     * @param patternOptimization Compile-time context.
     * @return the replacement adjunct, or null if unchanged
     */
    public Adjunct processRewrites(PatternOptimizationEE patternOptimization) {
        // Base adjuncts have nothing to rewrite. AncestorQualifiedPatternADJ, for instance,
        // overrides this to rewrite its two child adjuncts and rebuild itself.
        return null; // default
    }

    /**
     * Collect the indexations that apply for the given index definitions.
     *
     * @param idfl    List of index definitions.
     * @return the indexations found
     */
    public Set<IndexDefn.Indexation> index(List<IndexDefn> idfl) {
        // Returns a new empty set on each call, so callers may add to it.
        // AncestorQualifiedPatternADJ copies the set from its base into its own result.
        return new HashSet<IndexDefn.Indexation>(); // default
    }

}
