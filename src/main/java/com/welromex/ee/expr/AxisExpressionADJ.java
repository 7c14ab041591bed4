package com.welromex.ee.expr;

import com.welromex.ee.optim.RewriteContext;
import com.welromex.ee.pattern.PatternOptimizationEE;

import java.util.HashSet;
import java.util.Set;

import net.sf.saxon.expr.AxisExpression;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.pattern.NodeTest;

/**
 * AxisExpression
 *
 */


public class AxisExpressionADJ extends ExpressionADJ {
    AxisExpression ae;

    /**
     * AxisExpressionADJ
     *
     * @param e expression
     */
    public AxisExpressionADJ(Expression e) {
        super(e);
        // The cast throws ClassCastException unless the expression is an AxisExpression.
        ae = (AxisExpression)e;
    }

    /**
     * getPreconditions
     *
     * @param patternOptimization patternOptimization
     * @return set of preconditions
     */

    public Set<Expression> getPreconditions (PatternOptimizationEE patternOptimization) {
        // Always a new set, never null; for any axis other than the one tested below it stays
        // empty.
        Set<Expression> pre = new HashSet<Expression>();
        // 9 is the parent axis
        if (getAxis() == 9) {
            pre.add(expr);
        }
        return pre;
    }

    /**
     * Get the axis - but we really need to get this from the adjunct of some other expression
     *
     * @return axis
     */

    public byte getAxis () {
        return ae.getAxis();
    }

    /**
     * getNodeTest
     *
     * @return nodenest
     */

    public NodeTest getNodeTest () {
        return ae.getNodeTest();
    }

    @Override
    public Expression unify (ExpressionADJ source, RewriteContext rc) {
        // Matches only another axis adjunct with the same axis and an equal node test. The result
        // is this adjunct's own expression, not the source's, and rc is not used.
        if (source instanceof AxisExpressionADJ) {
            AxisExpressionADJ sa = ((AxisExpressionADJ)source);
            if (sa.getAxis() == getAxis() && sa.getNodeTest().equals(getNodeTest())) {
                return ae;
            }
        }
        return null;
    }

}
