/*
 * Precondition set that holds nothing: adds, clears and exports do nothing, and both queries
 * return new empty collections. makeRuleSearchState gives a plain Matcher for the mode, with no
 * precondition or index state.
 */
package com.welromex.ee.pattern.preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.SimpleMode;
import net.sf.saxon.trans.XPathException;

public class EmptyPreconditions implements PreconditionSet {
    public void addAll(Collection<Expression> expressions) {}
    public void clear() {}
    public void export(ExpressionPresenter out) throws XPathException {}
    public List<Expression> getSortedConditions() { return new ArrayList<Expression>(); }
    public Map<Expression, Integer> getIndexes() { return new HashMap<Expression, Integer>(); }
    public Matcher makeRuleSearchState(SimpleMode mode ) {
        return new Matcher( mode );
    }

  public void process() {}
}
