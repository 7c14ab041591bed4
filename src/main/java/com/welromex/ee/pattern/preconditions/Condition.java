/*
 * Holds one or more expressions, each numbered by setIndex, which takes a starting number and
 * returns an int. ExpressionCondition returns the next unused number.
 */
package com.welromex.ee.pattern.preconditions;

import java.util.List;
import java.util.Map;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;

public interface Condition {
    public void export( ExpressionPresenter out) throws XPathException;
    public void add(Expression expression);

    public int setIndex(int i);
    public int indexFor(Expression e);

    public List<Expression> getConditionExpressions();
    public Map<Expression,Integer> getIndexes();

}
