/*
 * Wraps a Saxon system function call so that rewrite patterns can be matched against it and calls
 * can be rebuilt from it. Two calls match only when they have the same target function class and
 * the same arity; matching then passes to the operand-level unification inherited from
 * ExpressionADJ. Rebuilt calls are always created by local name through SystemFunction.makeCall
 * with a new operand array. A call whose target is String_1 is looked through: unify retries
 * against its first argument, and important() returns its argument's result. processRewrites
 * optimizes the call for the context item type and then tries each rewrite definition in list
 * order.
 */
package com.welromex.ee.expr;

import com.welromex.ee.optim.RewriteContext;
import com.welromex.ee.pattern.Adjunct;
import com.welromex.ee.pattern.PatternOptimizationEE;
import com.welromex.ee.pattern.preconditions.RealPreconditions;
import com.welromex.ee.pattern.preconditions.RewriteDefn;

import java.util.List;
import java.util.Set;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.SystemFunctionCall;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;
import net.sf.saxon.functions.String_1;
import net.sf.saxon.functions.SystemFunction;

public class SystemFunctionCallADJ extends ExpressionADJ {
    
    /**
     * Holds the same object as the inherited expr, kept typed as SystemFunctionCall so arity,
     * target and name can be read without casting each time.
     */
    SystemFunctionCall sfc;
    
    public SystemFunctionCallADJ(Expression e) {
        super(e);
        sfc = (SystemFunctionCall) e;
    }
    
    public int getArity() {
        return sfc.getArity();
    }
    
    public SystemFunction getTargetFunction() {
        return sfc.getTargetFunction();
    }
    
    /**
     * Reads the operand adjunct at position i from the inherited operands.
     */
    public ExpressionADJ getArg(int i) {
        return operands.get(i);
    }
    
    @Override
    public Expression evaluateAgainstBoolean(Expression t, PatternOptimizationEE patternOptimization) {
        return RealPreconditions.evaluatedFunction(expr, t, patternOptimization);
    }
    
    @Override
    public Expression optimizeForContextType(ContextItemStaticInfo contextItemType) {
        // The operands are optimized first, and the call is then rebuilt by local name with the
        // original retained static context.
        Expression[] newOps = optimizeOperandsForContextType(contextItemType).toArray(new Expression[0]);
        return SystemFunction.makeCall(sfc.getFunctionName().getLocalPart(), expr.getRetainedStaticContext(), newOps);
    }
    
    public boolean sameSignature(ExpressionADJ exp) {
        if (exp instanceof SystemFunctionCallADJ) {
            SystemFunctionCallADJ ea = (SystemFunctionCallADJ) exp;
            // Compares the implementation classes of the two targets rather than their names, so
            // calls to the same function class with different arities do not match.
            return (getTargetFunction().getClass().equals(ea.getTargetFunction().getClass()) && getArity()==ea.getArity());
        } else {
            return false;
        }
    }
    
    @Override
    public Set<RewriteContext> unifyingBindings(ExpressionADJ source, RewriteContext rc) {
        if (sameSignature(source)) {
            return unifyOperandBindings(source, rc);
        } else {
            // A null result means the source cannot be unified with this call.
            return null;
        }
    }

    @Override
    public Expression unify(ExpressionADJ source, RewriteContext rc) {
        if (sameSignature(source)) {
            Expression[] newOps = unifyOperands(source, rc);
            if (newOps != null) {
                return SystemFunction.makeCall(sfc.getFunctionName().getLocalPart(), sfc.getRetainedStaticContext(), newOps);
            }
        } else {
            // When the signatures differ, a String_1 call in the source is looked through, so a
            // pattern call can match the argument of a string wrapper.
            if (source.isCallOn(String_1.class)) {
                return unify(((SystemFunctionCallADJ) source).getArg(0), rc);
            }
        }
        return null;        
    }
    
    @Override 
    public Expression interpolateVariables(RewriteContext rc) {
        Expression[] newOps = interpolateVariablesOperands(rc);
        return SystemFunction.makeCall(sfc.getFunctionName().getLocalPart(), sfc.getRetainedStaticContext(), newOps);
    }
    
    @Override
    public Adjunct processRewrites(PatternOptimizationEE patternOptimization) {
        List<RewriteDefn> ps = patternOptimization.rewriteDefnList;
        if (! ps.isEmpty()) {
            // ci is the inherited context item information, so rewrites are tried against the
            // reduced form of the call and not the original one.
            Expression reduced = optimizeForContextType(ci);
            ExpressionADJ redAdj = Adjunct.getExpressionAdjunct(reduced);
            // The first definition that unifies wins, so the order of rewriteDefnList decides
            // which rewrite applies.
            for (RewriteDefn p : ps) {
                Expression u = p.unify(redAdj);
                if (u != null) {
                    return Adjunct.getExpressionAdjunct(u);
                }
            }
        }
        // Reached when the list is empty or when no definition unifies.
        return null;
    }

    @Override
    public ExpressionADJ important() {
        // The recursion removes nested String_1 wrappers one at a time until some other expression
        // is reached.
        return isCallOn(String_1.class) ? getArg(0).important() : this;
    }
    
}
