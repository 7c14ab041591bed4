package com.welromex.ee.pattern.preconditions;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.SimpleMode;
import net.sf.saxon.trans.XPathException;

/**
 * <p> This data structure gets filled incrementally with the preconditions in effect for a ModeADJ.</p>
 * <p/>
 * <p> As preconditions are added, this Object builds a table of Conditions used in those preconditions
 * and asssociate those conditions with an index to its evaluation within a precondition.</p>
 */

public interface PreconditionSet {


    /**
     * Add a set of conditions.
     *
     * @param exps A set of conditions that, in total, are necessary for a match.
     */
    public void addAll(/*@NotNull*/ Collection<Expression> exps);

    /**
     * Export this set of preconditions.
     *
     * @param out The stream to which to export this Object.
     */
    public void export(ExpressionPresenter out) throws XPathException;

    /**
     * Get the List of sorted conditions, sorted in decreasing number of occurrences. This is to be used
     * in the generation of the code to evaluate these preconditions.
     *
     * @return The list of sorted conditions.
     */
    public List<Expression> getSortedConditions();

    /**
     * Construct a unique index for the Condition Expressions.
     *
     * @return table of conditions
     */

    public Map<Expression, Integer> getIndexes();

    /**
     * Make a RuleSearch State to evaluate the preconditions for a mode.
     *
     * @param mode For which the STate is being created
     * @return the Mediator for the autonomous templates
     */
    public Matcher makeRuleSearchState(/*@Nullable*/ SimpleMode mode);

    /**
     * Process a list of conditons to refine them for use in matching.
     */
    public void process();

}
