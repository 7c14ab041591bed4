package com.welromex.ee.pattern.preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.GeneralComparison;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;

/**
 * <p> This class is aggreates conditions of the for tokenize(context,literal) and returns it as
 * its equivalent general comparison.</p>
 */

public class TokenizedCondition implements Condition {

    /**
     * The expression being tested
     */

    Expression collect;

    /**
     * The comparisons aggregated by this condition
     */

    List<Expression> uses = new ArrayList<Expression>();

    /**
     * The Tokens being tested for
     */

    Set<Expression> tokens = new HashSet<Expression>();

    /**
     * The index value for each token
     */

    Map<Expression, Integer> indicies;

    /**
     * Index of the tokenizer (used by any contains condiion).
     */

    int tokenizerIndex;


    /**
     * The initalizing call.
     *
     * @param e The Expression that is the subject to be tokenized.
     */
    TokenizedCondition(Expression e) {
        // The tokenize call serves both as the grouping key and as the tokenizer Matcher
        // evaluates.
        collect = e;
    }

    /**
     * Add a ExpressionCondition to this aggregate
     *
     * @param e The addend
     */
    public void add(Expression e) {
        // Anything other than a comparison is ignored. Comparisons with an equal literal share one
        // token, and so one index.
        if (e instanceof GeneralComparison) {
            uses.add(e);
            tokens.add(((GeneralComparison) e).getRhsExpression());
        }
    }

    /**
     * Return the List of condition Expressions of which this is an aggregate
     *
     * @return The list of contributors
     */

    public List<Expression> getConditionExpressions() {
        return uses;
    }

    /**
     * Index the condiion under (tokenize(),lateral) pairs as they migh tbe usefully cached.
     *
     * @param i Previous index
     * @return Next index
     */
    public int setIndex(int i) {
        // The map is created once. A later call reassigns fresh indexes to the same tokens,
        // overwriting the earlier ones.
        if (indicies == null) {
            indicies = new HashMap<Expression, Integer>();
        }
        for (Expression e : tokens) {
            indicies.put(e, i++);
        }
        return i;
    }

    /**
     * Attach indecies to all expressions managed by this object
     *
     * @return An index for each value
     */

    public /*@NotNull*/ Map<Expression, Integer> getIndexes() {
        Map<Expression, Integer> result = new HashMap<Expression, Integer>();
        for (Expression e : uses) {
            // Each comparison maps to its token's index, so comparisons with equal literals share
            // a slot. setIndex must have run first, or indicies is null.
            result.put(e, indicies.get(((GeneralComparison) e).getRhsExpression()));
        }
        return result;
    }

    /**
     * Return the index
     *
     * @param e The Epression to be tested
     * @return The matching index, else -1
     */
    public int indexFor(Expression e) {
        if (e instanceof GeneralComparison) {
            Expression t = ((GeneralComparison) e).getRhsExpression();
            // Returns -1 for a non-comparison, for an unknown token, or before setIndex has run.
            if (tokens.contains(t) && (indicies != null)) {
                return indicies.get(t);
            }
        }
        return -1;
    }

    /**
     * Export this object
     *
     * @param out The presenter to receive this object
     */
    public void export(/*@NotNull*/ ExpressionPresenter out) throws XPathException {
        out.startElement("c.Tok");
        collect.export(out);
        out.startElement("Values");
        for (/*@NotNull*/ Expression v : tokens) {
            out.startSubsidiaryElement("value");
            // setIndex must have run before export, because the index of every token is read here.
            out.emitAttribute("index", "" + (indicies.get(v)));
            v.export(out);
            out.endElement();
        }
        out.endElement();
        out.endElement();
    }


    /**
     * @param i The index of the tokenizer
     */
    public void setTokenizerIndex(int i) {
        tokenizerIndex = i;
    }

}
