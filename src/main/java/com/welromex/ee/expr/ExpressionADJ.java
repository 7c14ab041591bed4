package com.welromex.ee.expr;

import com.welromex.ee.optim.RewriteContext;
import com.welromex.ee.pattern.Adjunct;
import com.welromex.ee.pattern.PatternOptimizationEE;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.saxon.expr.AxisExpression;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.FilterExpression;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;
import net.sf.saxon.expr.parser.ExpressionTool;
import net.sf.saxon.expr.parser.RetainedStaticContext;
import net.sf.saxon.functions.SystemFunction;
import net.sf.saxon.pattern.NodeKindTest;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.Type;

/**
 * ExpressionADJ
 * <p/>
 * Base class for all expressions supporting ADJ for Pattern Optimization
 *
 */


public class ExpressionADJ extends Adjunct {
    public Expression expr;
    /**
     * Built once in the constructor to mirror expr.operands() in order; later changes to expr are
     * not reflected here.
     */
    List<ExpressionADJ> operands = new ArrayList<ExpressionADJ>();
    /**
     * A single node-typed context shared by every adjunct and used when reducing expressions
     * before unification.
     */
    public static ContextItemStaticInfo ci =
            new ContextItemStaticInfo(Type.NODE_TYPE, false);

    /**
     * ExpressionADJ
     *
     * @param e the expression
     */
    public ExpressionADJ(Expression e) {
        expr = e;
        for (Operand o : e.operands()) {
            // Each operand's adjunct is obtained here in operand order, so index i matches operand
            // i of expr.
            operands.add(Adjunct.getExpressionAdjunct(o.getChildExpression()));
        }
    }

    /**
     * getOperandPreconditions on behalf of a non-ADJ expression, for the purpose of easing
     * code re-use
     *
     * @param patternOptimization v
     * @param e expression
     * @return get preconditions from operands
     */

    public static Set<Expression> getOperandPreconditions (PatternOptimizationEE patternOptimization,
                                                         Expression e) {
        // This is the union of every operand's preconditions. A null from an operand is skipped,
        // and the result is never null.
        Set<Expression> pre = new HashSet<Expression>();
        for (Operand o : e.operands()) {
            Set<Expression> p = getPreconditions(patternOptimization, o.getChildExpression());
            if (p != null) {
                pre.addAll(p);
            }
        }
        return pre;
    }


    /**
     * getPrecodntions on behalf of an expression.
     * There is really no benefit in having this method be static, but make it uniform
     *
     * @param patternOptimization v
     * @param e expression
     * @return set
     */

    public static Set<Expression> getPreconditions (PatternOptimizationEE patternOptimization,
                                           Expression e) {
        ExpressionADJ ea = Adjunct.getExpressionAdjunct(e);
        // Goes through the expression's adjunct so that subclass overrides apply.
        return ea.getPreconditions(patternOptimization);
    }

    /**getRetainedStaticContext
     *
     * @return retained static context
     */

    public RetainedStaticContext getRetainedStaticContext () {
        return expr.getRetainedStaticContext();
    }

    /**
     * optimizeForName
     *
     * @param i node name
     * @return the expression optimized for a node name
     */

    public Expression optimizeForName (int i) {
        // By default there is no reduction and the expression is returned unchanged.
        return expr;
    }

    /**
     * optimizeForType
     *
     * @param type the type
     * @return the expression for the given type
     */
    public Expression optimizeForType (int type) {
        // By default there is no reduction and the expression is returned unchanged.
        return expr;
    }

    /**
     * optimizeForContextType
     *
     * @param contextItemType contextItemType
     * @return optimized expression
     */
    public Expression optimizeForContextType (
            ContextItemStaticInfo contextItemType) {
        // By default there is no reduction; subclasses override this to strip checks that the
        // context type makes redundant.
        return expr;
    }

    /**
     * optimizeOperandsForContextType
     *
     * @param contextItemType context item
     * @return operandsoffering context item
     */

    public List<Expression> optimizeOperandsForContextType (
            ContextItemStaticInfo contextItemType) {
        List<Expression> result = new ArrayList<Expression>();
        for (Operand o : expr.operands()) {
            // Adjuncts come from expr's current operands rather than the cached operands list. The
            // result keeps operand order.
            ExpressionADJ ea = Adjunct.getExpressionAdjunct(o.getChildExpression());
            result.add(ea.optimizeForContextType(contextItemType));
        }
        return result;
    }

    /**
     * applyAxis
     *
     * @param axis axis
     * @return expression for application to the axis
     */
    public Expression applyAxis (byte axis) {
        // Wraps expr as a predicate on element nodes along the axis. For example, the child axis
        // yields child::element()[expr].
        AxisExpression ab = new AxisExpression(axis, NodeKindTest.ELEMENT);
        return new FilterExpression(ab, expr);
    }

    /**
     * evaluateAgainstBoolean
     *
     * @param e                   expression
     * @param patternOptimization patternOptimization
     * @return rewrite the first expression in the context of the second
     */
    public Expression evaluateAgainstBoolean (Expression e,
                                              PatternOptimizationEE patternOptimization) {
        // By default both arguments are ignored and expr is returned unchanged.
        return expr;
    }




    /**
     * getPreconditions. By default there are none.
     * If an adjunct wants to specify preconditions it will override this.
     *
     * @param patternOptimization patternOptimization
     * @return preconditions, empty by default
     */

    public Set<Expression> getPreconditions (PatternOptimizationEE patternOptimization) {
        // A new mutable set on each call, so callers may add to it.
        return new HashSet<Expression>();
    }

    /**
     * getPreconditions
     *
     * @param patternOptimization patternOptimization
     * @return operand preconditions
     */

    public Set<Expression> getOperandPreconditions (PatternOptimizationEE patternOptimization) {
        // This is the same union as the static form, taken over expr's current operands.
        Set<Expression> pre = new HashSet<Expression>();
        for (Operand o : expr.operands()) {
            Set<Expression> p = getPreconditions(patternOptimization, o.getChildExpression());
            if (p != null) {
                pre.addAll(p);
            }
        }
        return pre;
    }

    /**
     * Copy location information from this expression to another when rewriting, if the
     * new expression is generated as a translation of the old.
     *
     * @param e the new expression
     * @return the new expression (for convenience)
     */

    public Expression copyLocationInfo (Expression e) {
        // Location is copied from expr into e. Returning e lets the call wrap a constructor.
        ExpressionTool.copyLocationInfo(expr, e);

        return e;
    }


    /**
     * Test whether this expression is a call on a system function
     *
     * @param function the function class. Must be a class that extends SystemFunction, so there
     *                 can only be one
     *                 @return true if this expression is a call on an instance of the specified function class
     */

    public boolean isCallOn (Class<? extends SystemFunction> function) {
        return expr.isCallOn(function);
    }


    /**
     * Returns true it two adjuncts have the same exact class - not super-classes like ExpressionADJ
     *
     * @param adj to test
     * @return true if this is the same class
     */

    public boolean sameClass (ExpressionADJ adj) {
        //TODO We'd much rather use the first test here, but getClass gives us ExpressionADJ for both
        return expr.getClass().equals(adj.expr.getClass()) || getClass().equals(adj.getClass());
    }

    /**
     * Find the variable bindings under which this expression unifies with a source expression
     *
     * @param source source expression
     * @param rc     rewrite context
     * @return the set of unifying bindings, or null if there are none
     */

    public Set<RewriteContext> unifyingBindings (ExpressionADJ source, RewriteContext rc) {
        // By default there are no bindings. Null here means unification is not possible, which
        // differs from an empty set.
        return null;
    }

    /**
     * Unify this expression with a source expression - possibly little more than a generalized test for "sameClass"(probably default)
     * or something more subtle (such as for AxisExpression)
     *
     * @param source source expression
     * @param rc     rewrite context
     * @return expression that unity's these two
     */

    public Expression unify (ExpressionADJ source, RewriteContext rc) {
        // By default nothing unifies. Subclasses return the unified expression, or null.
        return null;
    }

    /**
     * Implement unification on operands of the expression
     *
     * @param source source expression
     * @param rc     rewrite context
     * @return array of unified operands, null if failure
     */

    public Expression[] unifyOperands (ExpressionADJ source, RewriteContext rc) {
        // Arities must match. For example, two operands against three give null without trying any
        // pair.
        if (operands.size() == source.operands.size()) {
            Expression[] parts = new Expression[operands.size()];
            for (int i = 0; i < operands.size(); i++) {
                ExpressionADJ o1 = operands.get(i).important();
                ExpressionADJ o2 = source.operands.get(i).important();
                Expression e;

                // We assume that the elements on RHS the all ready unified
                // This also allows OR to have left and right lhs
                e = o1.unify(o2, rc);
                // One failed operand fails the whole unification.
                if (e == null) {
                    return null;
                }
                parts[i] = e;
            }
            return parts;
        }
        return null;
    }

    /** Implement unification bindings for the operands of an expression
     *
     * @param source source expression
     * @param rc re-write context
     * @return the unified binding, or null if unification is not possible
     */

    public Set<RewriteContext> unifyOperandBindings(ExpressionADJ source, RewriteContext rc) {
        // Operands are unified in the opposite direction from unifyOperands: the source operand is
        // unified against this one.
        if (operands.size() == source.operands.size()) {
            for (int i = 0; i < operands.size(); i++) {
                ExpressionADJ o1 = operands.get(i).important();
                ExpressionADJ o2 = source.operands.get(i).important();
                Expression e;

                // We assume that the elements on RHS the all ready unified
                // This also allows OR to have left and right lhs
                e = o2.unify(o1, rc);
                if (e == null) {
                    return null;
                }
            }
        } else {
            return null;
        }
        Set<RewriteContext> result = new HashSet<RewriteContext>();
        // On success the set holds rc itself, not a copy.
        result.add(rc);
        return result;
    };

    /** Interpolate variables in operands of an expression with their bound values
     *
     * @param rc re-write context with bindings
     * @return the interpolated expression
     */

    public Expression[] interpolateVariablesOperands(RewriteContext rc) {
        // Uses the cached operands without important(), so wrappers are kept. The array follows
        // operand order.
        Expression[] parts = new Expression[operands.size()];
        for (int i = 0; i < operands.size(); i++) {
            ExpressionADJ o1 = operands.get(i);
            parts[i] = o1.interpolateVariables(rc);
        }
        return parts;
    }

    /** Interpolate variables in a ExpressionADJ with their bound values
     *
     * @param rc re-write context
     * @return the interpolated expression
     */

    public Expression interpolateVariables (RewriteContext rc) {
        // By default this returns expr itself, not a copy.
        return expr;
    }


    /**
     * Convert an adjunct to an expression on which unification and re-binding takes place.
     *
     * @return the important parts
     */

    public ExpressionADJ important () {
        // By default the adjunct is its own important part; wrappers override this to expose their
        // operand.
        return this;
    }


    public void export (ExpressionPresenter out) throws XPathException {
        // Export writes only the wrapped expression; the adjunct adds nothing of its own.
        expr.export(out);
    }


}
