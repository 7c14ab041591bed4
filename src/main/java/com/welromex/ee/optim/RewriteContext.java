package com.welromex.ee.optim;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.Binding;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.SequenceTool;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.sxpath.IndependentContext;
import net.sf.saxon.trans.XPathException;

/**
 * The static context of the expressions of a pattern optimization definition, and the bindings of
 * a unification with it: each variable $name of the definition has a local slot of its own, and
 * unifying binds the slot to the expression found in its place.
 */
public class RewriteContext extends IndependentContext {

    private int variableCount;
    public Expression[] slots = new Expression[0];

    public RewriteContext(Configuration config) {
        super(config);
    }

    /**
     * Start a unification: no variable is bound
     */
    public void allocateSlots() {
        slots = new Expression[variableCount];
    }

    /**
     * A context with a copy of the bindings, to follow another way of unifying
     */
    public RewriteContext copy() {
        RewriteContext copy = new RewriteContext(getConfiguration());
        copy.variableCount = variableCount;
        copy.slots = slots.clone();
        return copy;
    }

    /**
     * A dynamic context in which the variables hold the values of the expressions they are bound to
     */
    public XPathContext makeEarlyEvaluationContext() throws XPathException {
        XPathContext context = getConfiguration().getConversionContext();
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                context.setLocalVariable(i, SequenceTool.toGroundedValue(slots[i].copy(new RebindingMap()).iterate(context)));
            }
        }
        return context;
    }

    /**
     * Every variable of a definition is declared where it is first used, in the next slot
     */
    @Override
    public Binding bindVariable(StructuredQName name) {
        Binding binding = super.bindVariable(name);
        if (binding == null) {
            variableCount++;
            binding = declareVariable(name);
        }
        return binding;
    }
}
