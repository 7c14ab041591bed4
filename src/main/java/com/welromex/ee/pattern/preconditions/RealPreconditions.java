package com.welromex.ee.pattern.preconditions;

import com.welromex.ee.pattern.PatternOptimizationEE;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.saxon.expr.AxisExpression;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.FilterExpression;
import net.sf.saxon.expr.FunctionCall;
import net.sf.saxon.expr.GeneralComparison;
import net.sf.saxon.expr.Literal;
import net.sf.saxon.expr.StringLiteral;
import net.sf.saxon.expr.SystemFunctionCall;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.expr.parser.Token;
import net.sf.saxon.expr.sort.AtomicSortComparer;
import net.sf.saxon.expr.sort.CodepointCollator;
import net.sf.saxon.functions.Contains;
import net.sf.saxon.functions.SystemFunction;
import net.sf.saxon.functions.Tokenize_3;
import net.sf.saxon.pattern.NodeKindTest;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.SimpleMode;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.BooleanValue;

/**
 * <p> This data structure gets filled incrementally with the preconditions in effect for a ModeADJ.</p>
 * <p/>
 * <p> As preconditions are added, this Object builds a table of Conditions used in those preconditions
 * and asssociate those conditions with an index to its evaluation within a precondition.</p>
 */

public class RealPreconditions implements PreconditionSet {

    public static long diagTime = 0;

    private PatternOptimizationEE patternOptimization;

    public void setPatternOptimization(PatternOptimizationEE p) {
        patternOptimization = p;
    }

    /**
     * The raw conditions supplied through addAll.
     */
    Collection<Expression> rawConditions = new HashSet<Expression>();

    /**
     * Meaningful only after getIndexes() has run setIndexes(); before that it is 0.
     */
    public int getRawConditionSize() {
        return rawConditionSize;
    }
    /**
     * Number of condition states allocated when indexing the conditions
     */

    int rawConditionSize = 0;

    /**
     * Map from expression to the number of times encountered at this level
     */

    Map<Expression, Integer> occurrences = new HashMap<Expression, Integer>();

    /**
     * Cached, sorted list of conditions.
     */

    List<Expression> sorted = null;

    /**
     * Real conditions, not the raw data supplied through addAll. They are indexed in the order
     * that they are tested.
     */

    Map<Expression, Condition> conditions = new HashMap<Expression, Condition>();

    /**
     * Number of tokenizers, set by setIndexes(); Matcher allocates one TokenizedValues per
     * tokenizer.
     */
    int conditionSize = 0;

    public RealPreconditions(PatternOptimizationEE patternOptimization) {
        this.patternOptimization = patternOptimization;
    }


    /**
     * rawConditions keeps each expression once, while occurrences counts every supply. Example:
     * two rules both supplying X store X once with a count of 2. A null collection is ignored.
     */
    public void addAll(/*@NotNull*/ Collection<Expression> exps) {
        if (exps != null) {
            rawConditions.addAll(exps);
            for (Expression e : exps) {
                Integer i = occurrences.get(e);
                if (i == null) {
                    i = 1;
                } else {
                    i = i + 1;
                }
                occurrences.put(e, i);
            }
        }
    }


    public Matcher makeRuleSearchState(/*@Nullable*/ SimpleMode mode) {
        return new Matcher(this, mode);
    }


    /**
     * Filtering runs first so that conditions below the use threshold never become Conditions.
     * lookForTokens() then empties rawConditions.
     */
    public void process() {
        filterUsage();
        lookForTokens();
    }

    /**
     * If the precondition is a tokenizing condition, the tokenizing expression is used as a key
     * rather than the condition. THis groups add tokenize calls with different tokens into
     * precondition list, though marking them as being tokenized
     */
    private void lookForTokens() {
        // The map is rebuilt from rawConditions, and this method then empties rawConditions. A
        // second process() with no addAll in between therefore leaves no conditions.
        conditions = new HashMap<Expression, Condition>();
        HashSet<Expression> retained = new HashSet<Expression>();
        for (Expression e : rawConditions) {
            // Comparisons of a tokenize call against a literal are grouped under the tokenize call
            // itself, so that call is evaluated once for all its tokens.
            if (isTokenizeCompare(e)) {
                SystemFunctionCall tokenizeCall = (SystemFunctionCall) ((GeneralComparison) e).getLhsExpression();
                Condition le = conditions.get(tokenizeCall);
                if (le == null) {
                    le = new TokenizedCondition(tokenizeCall);
                    conditions.put(tokenizeCall, le);
                    // The group inherits the count of whichever comparison HashSet iteration
                    // reaches first; the counts are not summed.
                    occurrences.put(tokenizeCall, occurrences.get(e));
                }
                le.add(e);
            } else {
                Condition le = conditions.get(e);
                if (le == null) {
                    le = new ExpressionCondition(e);
                    conditions.put(e, le);
                }
                le.add(e);
            }
        }
        rawConditions = retained;
    }

    private boolean isTokenizeCompare(Expression e) {
        // Only the left-hand side is examined here. Matcher later casts each right-hand side to
        // StringLiteral.
        return (e instanceof GeneralComparison) && ((GeneralComparison) e).getLhsExpression().isCallOn(Tokenize_3.class);
    }

    /**
     * Count how many times an Expression occurs
     *
     * @param e The Expression
     * @return How many times it occurred
     */
    public int count(Expression e) {
        Integer i = occurrences.get(e);
        return (i == null) ? 0 : i;
    }

    /**
     * Get the list of conditions, sorted in decreasing order of the number of occurrences
     *
     * @return Sorted list ofConDefns
     */

    public List<Expression> getSortedConditions() {
        // The list is built once and never rebuilt, so the first call must come after process().
        if (sorted == null) {
            sorted = new ArrayList<Expression>();
            for (Expression e : conditions.keySet()) {
                sorted.add(e);
            }
            Collections.sort(sorted, new compareOccurrences());
        }
        return sorted;
    }

    /**
     * Sort into DECREASING order of number of occurrences
     */
    private class compareOccurrences implements Comparator<Expression> {
        public int compare(Expression o1, Expression o2) {
            // Every key must have an entry in occurrences; a missing one fails on unboxing. Larger
            // counts sort first.
            return (occurrences.get(o2)) - (occurrences.get(o1));

        }
    }

    /**
     * Drop any preconditions with insufficient uses.
     */

    private void filterUsage() {
        // Example: with preconditionMinUses 2, a condition supplied by only one rule is dropped.
        int minUses = patternOptimization.preconditionMinUses;
        Collection<Expression> ce = new HashSet<Expression>();
        for (Expression c : rawConditions) {
            if (occurrences.get(c) >= minUses) {
                ce.add(c);
            }
        }
        rawConditions = ce;
    }

    /**
     * Construct a unique index for the Condition Expressions.
     */

    private void setIndexes() {
        // Indexes follow the sorted order, most-used conditions first, and a tokenized condition
        // takes one consecutive index per token. Example: [T with tokens a and b, E] gives a and b
        // indexes 0 and 1, then E index 2; rawConditionSize is 3 and conditionSize 1.
        int j = 0;
        int ti = 0;
        for (Expression e : getSortedConditions()) {
            Condition c = conditions.get(e);
            if (c instanceof TokenizedCondition) {
                ((TokenizedCondition) c).setTokenizerIndex(ti++);

            }
            j = c.setIndex(j);
        }
        rawConditionSize = j;
        conditionSize = ti;
    }


    public Map<Expression, Integer> getIndexes() {
        // Indexes are reassigned on every call, and the sizes Matcher relies on are set only here.
        setIndexes();
        Map<Expression, Integer> result = new HashMap<Expression, Integer>();
        for (Condition c : conditions.values()) {
            result.putAll(c.getIndexes());
        }
        return result;
    }

    /**
     * Export the conditions.
     *
     * @param out The stream to which to export this Object.
     */
    public void export(/*@NotNull*/ ExpressionPresenter out) throws XPathException {
        if (!conditions.isEmpty()) {
            out.startElement("c.pre");
            if (conditions != null) {
                for (Condition e : conditions.values()) {
                    e.export(out);
                }
            }
            out.endElement();
        }
    }

    /**
     * @param eList1 First collection
     * @param eList2 Second collection
     * @return Intersection of the two collections
     */
    public static /*@NotNull*/ Set<Expression> intersect(/*@Nullable*/ Set<Expression> eList1, /*@NotNull*/ Collection<Expression> eList2) {
        Set<Expression> result = new HashSet<Expression>();
        // A null on either side yields an empty set.
        if ((eList1 != null) && (eList2 != null)) {
            result = new HashSet<Expression>(eList1);
            result.retainAll(eList2);
        }
        return result;
    }

    /**
     * @param eList1 First set
     * @param eList2 Second set
     * @return All Expressions in either set, no repeats
     */
    public static /*@NotNull*/ Set<Expression> union(/*@Nullable*/ Set<Expression> eList1, /*@Nullable*/ Set<Expression> eList2) {

        Set<Expression> result = new HashSet<Expression>();
        if (eList1 != null) {
            result.addAll(eList1);
        }
        if (eList2 != null) {
            result.addAll(eList2);
        }
        return result;
    }

    /**
     * Set First Set minus in the Second
     *
     * @param eList1 First set
     * @param eList2 Second set
     * @return First set minus in the Second
     */

    public static /*@NotNull*/ Set<Expression> except(/*@Nullable*/ Set<Expression> eList1, /*@Nullable*/ Set<Expression> eList2) {

        // A null first set yields an empty set; a null second set yields a copy of the first.
        Set<Expression> result = new HashSet<Expression>();
        if (eList1 != null) {
            result.addAll(eList1);
            if (eList2 != null) {
                result.removeAll(eList2);
            }
        }
        return result;
    }


    /**
     * @param eList1 Set 1
     * @param eList2 Set 2
     * @return Elements in one set but not in the other
     */
    public static /*@NotNull*/ Set<Expression> difference(/*@Nullable*/ Set<Expression> eList1, /*@Nullable*/ Set<Expression> eList2) {
        // Symmetric difference, e.g. {a, b} and {b, c} give {a, c}.
        Set<Expression> result = RealPreconditions.union(eList1, eList2);
        result.removeAll(RealPreconditions.intersect(eList1, eList2));
        return result;
    }

    /**
     * Apply an Expression to a forward axis relative to a sequnence.
     *
     * @param axis Must be a forward axis
     * @param exps The generalized Sey of Exmressions
     * @return Result of applying axis to Expression
     */
    public static /*@Nullable*/ Set<Expression> applyAxis(byte axis, /*@Nullable*/ Set<Expression> exps) {
        // A null set passes through as null. Equal results collapse, so the result may be smaller
        // than the input.
        if (exps != null) {
            Set<Expression> result = new HashSet<Expression>();
            for (Expression e : exps) {
                result.add(applyAxis(axis, e));
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Apply an Expression to a forward axis
     *
     * @param axis Must be a forward axis
     * @param e    Expression to have : applied
     * @return Result of applying axis to Expression
     */
    public static /*@Nullable*/ Expression applyAxis(byte axis, Expression e) {
        // False only when e is null.
        if (e instanceof Expression) {
            // Builds axis::element()[e]: element nodes on the given axis, filtered by e.
            AxisExpression ab = new AxisExpression(axis, NodeKindTest.ELEMENT);
            return new FilterExpression(ab, e);
        } else {
            return null;
        }
    }

    /**
     * Is this a contains() call with a literal as the second argument
     *
     * @param e The expression to be checked
     * @return true if contains(n,literal), else false
     */

    public static boolean isContainsLiteral(/*@NotNull*/ Expression e) {
        // The second argument must be a literal because its value becomes the token compared
        // against.
        return e.isCallOn(Contains.class)
                && (((FunctionCall) e).getArg(1) instanceof StringLiteral);
    }

    /**
     * Recast the expression
     *
     * @param f A condition of the form contains(string,literal)
     * @return a general comparison
     */
    public static /*@NotNull*/ Expression makeTokenizingComparison(FunctionCall f) {

        // hmm String.trim() and \s+ don't match
        StringLiteral sl = (StringLiteral) f.getArg(1);
        // Leading and trailing whitespace is stripped from the token, e.g. " foo " becomes "foo".
        StringLiteral result = new StringLiteral(sl.getStringValue().replaceAll("^\\s+|\\s+$", ""));

        Expression[] args = new Expression[2];
        // The first argument is copied so the new tokenize call does not share a subtree with the
        // contains call.
        args[0] = f.getArg(0).copy(new RebindingMap());
        args[1] = new StringLiteral("\\s+");
        Expression n = SystemFunction.makeCall("tokenize", f.getRetainedStaticContext(), args);

        GeneralComparison c = new GeneralComparison(n, Token.FEQ, result);
        c.setRetainedStaticContext(f.getRetainedStaticContext());

        //TODO Caution: we are guessing the collation (better to pick up the actual collation used by the 'contains' function and propage it into the 'tokenize' function)
        c.setAtomicComparer(AtomicSortComparer.makeSortComparer(CodepointCollator.getInstance(), 513, null));

        return c;
    }

    /**
     * Look for generalize compare pattern if it has not
     * have already been put in place
     *
     * @param e                   The expression to be checked
     * @param isTrue              The comparison known to hold
     * @param patternOptimization The pattern optimization settings
     * @return a true literal if this Expression is the equivalent of the comparison, else the Expression itself
     */
    public static Expression evaluatedFunction(Expression e, Expression isTrue, PatternOptimizationEE patternOptimization) {
        // The contains call becomes true only when tokenization is enabled and its rewrite equals
        // the comparison known to hold; otherwise e is returned unchanged.
        if (patternOptimization.isUseTokenization()) {
            if (RealPreconditions.isContainsLiteral(e)) {
                Expression exp = RealPreconditions.makeTokenizingComparison((FunctionCall) e);

                if (exp.equals(isTrue)) {
                    return Literal.makeLiteral(BooleanValue.TRUE);
                }
            }
        }
        return e;
    }

    public static boolean isTrue(Expression e) {
        return Literal.isConstantBoolean(e, true);
    }

}
