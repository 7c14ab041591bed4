package com.welromex.ee.parallel;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.Binding;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.LetExpression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.XPathContextMinor;
import net.sf.saxon.expr.elab.Elaborator;
import net.sf.saxon.expr.elab.PullElaborator;
import net.sf.saxon.expr.elab.PullEvaluator;
import net.sf.saxon.expr.elab.StringEvaluator;
import net.sf.saxon.expr.elab.UpdateEvaluator;
import net.sf.saxon.expr.instruct.ForEach;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;
import net.sf.saxon.expr.parser.ExpressionTool;
import net.sf.saxon.expr.parser.ExpressionVisitor;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;

/**
 * Extend the Saxon ForEach implementation class with support for multithreaded evaluation
 */

public class MultithreadedForEach extends ForEach {

    public MultithreadedForEach(
            Expression select, Expression action, boolean containsTailCall, Expression threads) {
        super(select, action, false, threads);
    }

    /**
     * Determine whether this instruction can be evaluated on multiple threads
     *
     * @param config the Saxon configuration
     * @return true if this instruction can be multi-threaded
     */

    @Override
    public boolean isMultiThreaded(Configuration config) {
        // Instances of this class are always treated as multithreaded, whatever the configuration.
        return true;
    }

    /**
     * Optimize the expression. After the superclass optimization, any enclosing let expression
     * whose variable is referenced by the action is marked for eager evaluation.
     *
     * @return the optimized expression
     * @throws net.sf.saxon.trans.XPathException
     *                             if an error is discovered during expression
     *                             rewriting
     */

    @Override
    public Expression optimize(ExpressionVisitor visitor, ContextItemStaticInfo contextInfo) throws XPathException {
        Expression e = super.optimize(visitor, contextInfo);
        // The let marking below applies only when this instruction itself survives optimization.
        if (e != this) {
            return e;
        }
        // Variables of enclosing let expressions that the action depends on are evaluated eagerly
        Expression parent = getParentExpression();
        // The action runs on worker threads. Every enclosing let whose variable the action
        // references is marked for eager evaluation, so its value is produced before the action
        // reads it on those threads.
        while (parent != null) {
            if (parent instanceof LetExpression
                    && ExpressionTool.dependsOnVariable(getAction(), new Binding[]{(Binding) parent})) {
                ((LetExpression) parent).setNeedsEagerEvaluation(true);
            }
            parent = parent.getParentExpression();
        }
        return this;
    }

    @Override
    /*@NotNull*/
    public Expression copy(RebindingMap rebindings) {
        MultithreadedForEach result = new MultithreadedForEach(getSelect().copy(rebindings), getAction().copy(
                rebindings), containsTailCall, getThreads());
        result.setInstruction(isInstruction());
        return result;
    }

    @Override
    public int getImplementationMethod() {
        return PROCESS_METHOD;
    }

    private int evaluateThreads(XPathContext context) throws XPathException {
        if (threadsOp == null) {
            return 1;
        }
        String threadsValue = getThreads().evaluateAsString(context).toString();
        int threads = 0;
        try {
            threads = Integer.parseInt(threadsValue);
        } catch (NumberFormatException e) {
            XPathException err = new XPathException("Value of 'threads' is not an integer (" + threadsValue + ")");
            err.setLocation(getLocation());
            err.setXPathContext(context);
            throw err;
        }
        return threads;
    }


    /**
     * Return an iterator over the results of the instruction
     *
     * @param context The dynamic context of the transformation, giving access to the current node,
     *                the current variables, etc.
     */

    @Override
    /*@NotNull*/
    public SequenceIterator iterate(XPathContext context) throws XPathException {
        // The expression is elaborated afresh on each call.
        return makeElaborator().elaborateForPull().iterate(context);
    }

    /**
     * Get the name of this expression for use in diagnostics
     *
     * @return the string "multithreadedForEach"
     */

    @Override
    public String getExpressionName() {
        return "multithreadedForEach";
    }

    @Override
    protected void explainThreads(ExpressionPresenter out) throws XPathException {
        out.setChildRole("threads");
        getThreads().export(out);
    }


    /**
     * Get an Elaborator for this expression
     */

    @Override
    public Elaborator getElaborator() {
        return new MultithreadedForEachElaborator();
    }

    /**
     * An Elaborator for a ForEach expression
     */

    public static class MultithreadedForEachElaborator extends PullElaborator {

        private StringEvaluator threadsEvaluator;

        private void makeThreadsEvaluator(MultithreadedForEach forEach) {
            if (forEach.threadsOp == null) {
                // With no threads operand the count is 1.
                threadsEvaluator = context -> "1";
            } else {
                threadsEvaluator = forEach.getThreads().makeElaborator().elaborateForString(true);
            }
        }

        private int evaluateThreads(MultithreadedForEach forEach, XPathContext context) throws XPathException {
            if (forEach.threadsOp == null) {
                return 1;
            }
            String threadsValue = threadsEvaluator.eval(context);
            int threads = 0;
            try {
                // parseInt accepts only an optional sign and decimal digits, so values such as
                // "2.0" or " 4" raise the error below.
                threads = Integer.parseInt(threadsValue);
            } catch (NumberFormatException e) {
                XPathException err = new XPathException("Value of 'threads' is not an integer (" + threadsValue + ")");
                err.setLocation(forEach.getLocation());
                err.setXPathContext(context);
                throw err;
            }
            return threads;
        }

        @Override
        public PullEvaluator elaborateForPull() {
            MultithreadedForEach forEach = (MultithreadedForEach)getExpression();
            PullEvaluator select = forEach.getSelectExpression().makeElaborator().elaborateForPull();
            PullEvaluator action = forEach.getActionExpression().makeElaborator().elaborateForPull();
            makeThreadsEvaluator(forEach);
            // The thread count is evaluated on every evaluation, so it may depend on the dynamic
            // context.
            return (context) -> {
                int threads = evaluateThreads(forEach, context);
                // A new minor context tracks the focus over the select result and leaves the
                // caller's focus unchanged. The iterator takes its base from this focus.
                XPathContextMinor minorContext = context.newMinorContext();
                minorContext.trackFocus(select.iterate(context));
                return new MultithreadedContextMappingIterator(action, minorContext, threads);
            };
        }

        @Override
        public UpdateEvaluator elaborateForUpdate() {
            // Updating expressions cannot be evaluated by this instruction; any attempt fails at
            // elaboration.
            throw new UnsupportedOperationException("Multi-threading is not supported for updating expressions");
        }

    }

}
