package com.welromex.ee.pattern.preconditions;

import java.util.HashSet;
import java.util.Set;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.StringLiteral;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.RuleSearchState;
import net.sf.saxon.trans.SimpleMode;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.EmptyIterator;
import net.sf.saxon.tree.iter.ManualIterator;

/**
 * <p> This class provides support for a production of match preconditions in Saxon EE.</p>
 * <p/>
 * <p> Instance of this class mediate the selection of template rules by checking, for each rule, whether the associated pre-conditions hold.
 * These preconditions are simple tests on the context item.</p>
 * <p/>
 * <p> It controls the maintenance of state for the evaluation of potentially multiple preconditions on a single input.</p>
 *
 * @see RuleSearchState
 */


public class Matcher extends RuleSearchState {

     /**
      * When true, every evaluation and every cache hit in check(int, Item, XPathContext) is
      * written to System.err.
      */
     boolean debug = false;

    /**
     * Cached states for the values of the conditions.
     */

    private Boolean[] indexedState;


    /**
     * The  conditions to be checked
     */

    private ConditionState[] conditions;


    /**
     * Cache for Tokenizations
     */
    private TokenizedValues[] tokenizedValues;

    // bit to record short circuit evaluations
    private int[] succeedCount = new int[0];
    /**
     * These counters start empty, so getStats() on a Matcher built from the mode alone lists no
     * counts. reset() resizes them to one slot per condition.
     */
    private int[] failCount = new int[0];

    /**
     * Record of number of times this actually mediated a selectio
     */
    private int allTrue;


    /**
     * Base constructor for a Matcher instance.
     *
     * @param mode The mode to whom this Matcher belongs.
     */
    public Matcher(SimpleMode mode) {
        super(mode);
        conditions = new ConditionState[0];
        tokenizedValues = new TokenizedValues[0];
    }

    /**
     * Holds one token set per tokenizer. Every TokenizingConditionState on the same tokenizer
     * shares it, so the tokenizer runs once per item whatever the number of tokens tested.
     */
    private class TokenizedValues {
        Set<String> values;
        public boolean processed = false;

        TokenizedValues() {
            reset();
        }

        /**
         * Add a new value to the tokens
         *
         * @param s The new value.
         */
        public void add(/*@NotNull*/ String s) {
            values.add(s);
        }

        /**
         * Reset the valuesSet
         */
        public void reset() {
            processed = false;
            // Clearing processed makes the next check run the tokenizer again against the new set.
            values = new HashSet<String>();
        }


    }

    /**
     * Support for the evaluation of Conditions.
     */
    private class ExpressionConditionState implements ConditionState {
        /*@Nullable*/ Expression expression;


        /**
         * A simple, one-off cindition
         *
         * @param e The Expression used to estimate the condition.
         */

        ExpressionConditionState(/*@Nullable*/ Expression e) {
            expression = e;

        }

        /**
         * <p> Check the logical value of this Conditiom.</p>
         *
         * @param item    The item to be checked (determined by the axis)
         * @param context An expanded context to service the check; this differs from the given context
         *                by setting the context item to that provided and a context position of 1.
         * @return A boolean value to inform whether the conditiom matches.
         */
        public boolean check(Item item, /*@NotNull*/ XPathContext context) throws XPathException {
            if (expression != null) {
                // A string-literal condition is reported false without being evaluated.
                if (expression instanceof StringLiteral) {
                    return false;
                }
                // A minor context whose current iterator holds only the item makes that item the
                // context item at position 1. The caller's context is left untouched.
                XPathContext minorContext = context.newMinorContext();
                ManualIterator manualIterator = new ManualIterator(item);
                minorContext.setCurrentIterator(manualIterator);


                return expression.effectiveBooleanValue(minorContext);
            } else {
                // A null expression imposes no condition, so it always holds.
                return true;
            }
        }


        public String show() {
            return expression.toString();
        }
    }


    /**
     * Support for the checking of Tokenize condionts.
     */
    private class TokenizingConditionState implements ConditionState {
        String token;
        Expression tokenizer;
        TokenizedValues values;

        /**
         * Constructor building a minimal context for checking tokenization
         *
         * @param tokenizer The tokenization expression
         */

        TokenizingConditionState(Expression tokenizer, TokenizedValues values, String s) {
            this.tokenizer = tokenizer;
            this.values = values;
            token = s;
        }

        /**
         * Check the logical value of this Tokenized Condition
         *
         * @param item    The item to be checked (determined by the axis)
         * @param context An expanded context to service the check; this differs from the given context
         *                by setting the context item to that provided and a context position of 1.
         * @return <code>true<code> iff this is part of the result of the tokenizing expression for this context item
         */


        public boolean check(Item item, XPathContext context) throws XPathException {
            // The token set is filled on the first check and reused until reset(), whatever item
            // is passed later. reset() must therefore run before a different item is checked.
            if (!values.processed) {
                XPathContext minorContext = context.newMinorContext();
                ManualIterator manualIterator = new ManualIterator(item);
                minorContext.setCurrentIterator(manualIterator);
                SequenceIterator result = tokenizer.iterate(minorContext);
                // A null or empty result leaves the set empty, so every token test for this item
                // fails.
                if ((result != null) && (!(result instanceof EmptyIterator))) {
                    Item ri = result.next();
                    while (ri != null) {
                        String s = ri.getStringValue();
                        // Zero-length tokens are never stored. tokenize yields one first when the
                        // input starts with a separator, and it must not count as a token.
                        if (!s.equals("")) {
                            values.add(s);
                        }
                        ri = result.next();
                    }
                }
                // The flag is set even when nothing was found, so an empty result is not
                // recomputed.
                values.processed = true;

            }
            return values.values.contains(token);
        }


        public String show() {
            return token;
        }
    }

    /**
     * A complete Matcher, created from a set of RealPreconditions.
     *
     * @param p    The RealPreconditions
     * @param mode The mode
     */
    public Matcher(RealPreconditions p, SimpleMode mode) {
        super(mode);
        // rawConditionSize is one slot per expression condition plus one per token; conditionSize
        // is one per tokenizer. Both are set by getIndexes(), which must run first, or every array
        // here is empty. Example: one tokenizer testing "a" and "b" plus one other condition gives
        // 3 slots and 1 tokenizer.
        int n_states = p.rawConditionSize;
        int n_tokenizers = p.conditionSize;
        conditions = new ConditionState[n_states];
        tokenizedValues = new TokenizedValues[n_tokenizers];
        for (int i = 0; i < n_tokenizers; i++) {
            tokenizedValues[i] = new TokenizedValues();
        }
        for (Condition c : p.conditions.values()) {
            makeConditionStates(c);
        }
        // Allocates the result cache and counters, sized to the condition slots built above.
        reset();
    }

    /**
     * Discards cached condition results and token sets and zeroes the counters. Call it before
     * checking a new item.
     */
    public void reset() {
        int n_s = conditions.length;
        for (TokenizedValues t : tokenizedValues) {
            t.reset();
        }
        // A null entry means the condition has not yet been evaluated for the current item.
        indexedState = new Boolean[n_s];
        succeedCount = new int[n_s];
        failCount = new int[n_s];
        resetBasic();
    }

    @Override
    public void resetBasic() {
        super.resetBasic();
        // Only allTrue is cleared here; the per-condition counters survive until a full reset().
        allTrue = 0;
    }

    /**
     * An ExpressionCondition fills the one slot at its index. A TokenizedCondition fills one slot
     * per token, and all of them share that tokenizer's TokenizedValues. Token keys must be
     * StringLiterals, or the cast throws ClassCastException.
     */
    void makeConditionStates(Condition c) {
        if (c instanceof ExpressionCondition) {
            ExpressionCondition ec = (ExpressionCondition) c;
            conditions[ec.index] = new ExpressionConditionState(ec.expression);
        } else if (c instanceof TokenizedCondition) {
            TokenizedCondition tc = (TokenizedCondition) c;
            for (Expression token : tc.indicies.keySet()) {
                conditions[tc.indicies.get(token)] =
                        new TokenizingConditionState(tc.collect, tokenizedValues[tc.tokenizerIndex], ((StringLiteral) token).getStringValue());
            }
        }
    }

    public String getStats() {
        return "Calls: " + calls + '\n' +
                "Success: " + getCount(succeedCount) + '\n' +
                "Failure: " + getCount(failCount);
    }

    public String getSuccess() {
        return getCount(succeedCount);
    }

    public String getFailure() {
        return getCount(failCount);

    }

    /**
     * Each count is followed by a space, e.g. {2, 0, 5} gives "2 0 5 ".
     */
    private static String getCount(int[] count) {
        String result = "";
        for (int i : count) {
            result += i + " ";
        }
        return result;
    }

    /**
     * Do evaluate one preccinidiyion
     *
     * @param index   Which one
     * @param item    Whch item to check
     * @param context The overall evaluation context
     * @return true or false
     * @throws XPathException If can't evaluate the addressed precondition
     */
    private boolean check(int index, Item item, XPathContext context) throws XPathException {
        // A result is cached per slot until reset(), so a condition shared by several rules is
        // evaluated only once per item.
        Boolean test = indexedState[index];
        ConditionState c = conditions[index];
        if (test == null) {
            test = c.check(item, context);
            if (debug) {
                System.err.println("***********set " + test + " for " + c.show());
            }
            indexedState[index] = test;
        } else {
            if (debug) {
                System.err.println("***************************found " + test + " for " + c.show());
            }
        }
        // The counters grow on every query, whether the result came from the cache or not.
        if (test) {
            succeedCount[index] += 1;
        } else {
            failCount[index] += 1;
        }
        return test;
    }

    /**
     * Check this item match
     *
     * @return Pass or Fail
     */
    public boolean check(/*@Nullable*/ int[] exprIndexes, Item item, XPathContext context) throws XPathException {
        // A null array means the rule has no preconditions: it matches and is not counted in
        // allTrue. Checking stops at the first false, so later conditions are neither evaluated
        // nor counted. An empty array matches and is counted.
        if (exprIndexes != null) {
            for (int i : exprIndexes) {
                if (!check(i, item, context)) {
                    return false;
                }
            }
            allTrue++;
            return true;
        } else {
            return true;
        }

    }

    /**
     * Add other parameters (allowing the subclass to add parameters as necessary
     *
     * @param d Presenter to allow the additional parameters to be started and ended
     */
    @Override
    public void otherProperties(ExpressionPresenter d) {
        d.emitAttribute("allTrue", "" + allTrue);

    }
}
