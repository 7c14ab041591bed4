/*
 * Condition backed by a single expression with one index. add() replaces that expression instead
 * of appending, so the list and map returned hold exactly one entry.
 */
package com.welromex.ee.pattern.preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;

public class ExpressionCondition implements Condition {
    Expression expression;
    int index;

    ExpressionCondition( Expression e ) {
        expression = e;
    }

    public void export(ExpressionPresenter out) throws XPathException {
        out.startElement("c.Exp");
        out.emitAttribute("index",""+index);
        out.emitAttribute("exp", expression.toString());
        expression.export(out);
        out.endElement();
    }

    /**
     * Stores i and returns i+1, the next free number, so setIndex(3) keeps 3 and returns 4. The
     * increment of i has no effect outside.
     */
    public int setIndex(int i) {
        int j = i++;
        this.index = j;
        return j+1;
    }

    /**
     * The argument is ignored, because the single expression has only one index.
     */
    public int indexFor(Expression e) {
        return index;
    }

    public void add(Expression e) {
        expression = e;
    }

    public List<Expression> getConditionExpressions() {
        List<Expression> result = new ArrayList<Expression>();
        result.add(expression);
        return result;
    }

    public Map<Expression,Integer> getIndexes(){
        Map<Expression, Integer> result = new HashMap<Expression, Integer>();
        result.put( expression, index);
        return result;
    }
}
