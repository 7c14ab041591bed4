/*
 * Implements an XQuery Update copy-modify expression: it evaluates the modify clause into a fresh
 * pending update list, checks that every tree that list would change is among the nodes produced
 * by the copy bindings, applies the updates, and then evaluates the return clause. Each of the
 * four evaluation entry points calls doUpdates before it delegates to the return clause, so the
 * return clause always sees the modified copies. The expression reports itself as non-updating
 * because it applies its own updates; static checking requires the modify clause to be updating
 * (or () or error()) and the return clause not to be. Copy and export carry all three operands.
 */
package com.welromex.ee.update;

import com.welromex.ee.bytecode.ExpressionCompiler;
import com.welromex.ee.bytecode.InterpretedExpressionCompiler;

import java.util.HashSet;
import java.util.Set;

import net.sf.saxon.evpull.EventIterator;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.OperandRole;
import net.sf.saxon.expr.PendingUpdateList;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.ExpressionTool;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ItemType;

/**
 * A copy-modify expression
 */
public class CopyModifyExpression extends Expression {

    /**
     * Passed unchanged to PendingUpdateList.apply on each evaluation and carried over by copy.
     */
    private int validationMode;
    private Operand updateOp;
    private Operand returnOp;
    /**
     * The nodes this operand yields form the set of trees the modify clause may change; doUpdates
     * evaluates it again on every evaluation of the expression.
     */
    private Operand copyBindingsOp;

    public CopyModifyExpression(Expression updateExp, Expression returnExp, int validationMode) {
        updateOp = new Operand(this, updateExp, OperandRole.SINGLE_ATOMIC);
        returnOp = new Operand(this, returnExp, OperandRole.SAME_FOCUS_ACTION);
        copyBindingsOp = new Operand(this, returnExp, OperandRole.SINGLE_ATOMIC);
        this.validationMode = validationMode;
    }

    /**
     * Get the operands of this expression
     *
     * @return an iterable containing all the operands
     */
    @Override
    public Iterable<Operand> operands() {
        // The operands are listed in the order modify, return, copy bindings.
        return operandList(updateOp, returnOp, copyBindingsOp);
    }

    public Expression getUpdateExp() {
        return updateOp.getChildExpression();
    }

    public void setUpdateExp(Expression updateExp) {
        updateOp.setChildExpression(updateExp);
    }

    public Expression getReturnExp() {
        return returnOp.getChildExpression();
    }

    public void setReturnExp(Expression returnExp) {
        returnOp.setChildExpression(returnExp);
    }

    public Expression getCopyBindings() {
        return copyBindingsOp.getChildExpression();
    }

    public void setCopyBindings(Expression copyBindings) {
        copyBindingsOp.setChildExpression(copyBindings);
    }

    @Override
    public int computeCardinality() {
        // The result is exactly the value of the return clause, so cardinality and item type are
        // both taken from it.
        return getReturnExp().getCardinality();
    }

    @Override
    public ItemType getItemType() {
        return getReturnExp().getItemType();
    }

    @Override
    public boolean isUpdatingExpression() {
        // False because doUpdates applies the pending updates itself instead of passing them to an
        // enclosing update list.
        return false;
    }

    @Override
    public void checkForUpdatingSubexpressions()
            throws XPathException {
        // Raises XUST0002 when the modify clause is neither updating nor one of the expressions
        // allowed in an updating context.
        if (!ExpressionTool.isAllowedInUpdatingContext(getUpdateExp())) {
            throw new XPathException(
                    "Expression in modify clause must be an updating expression (or () or error())",
                    "XUST0002");
        }
        // Raises XUST0001 when the return clause is itself updating.
        if (getReturnExp().isUpdatingExpression()) {
            throw new XPathException(
                    "Expression in return clause must not be an updating expression",
                    "XUST0001");
        }
    }

    /**
     * Create a copy of this expression
     *
     * @param rebindings the variable rebindings to apply to the copy
     * @return the copy of the original expression
     */

    @Override
    public Expression copy(RebindingMap rebindings) {
        CopyModifyExpression exp = new CopyModifyExpression(
                getUpdateExp().copy(rebindings), getReturnExp().copy(rebindings), validationMode);
        ExpressionTool.copyLocationInfo(this, exp);
        // The constructor takes no copy-bindings argument, so the copied bindings are set
        // afterwards with the same rebindings.
        exp.setCopyBindings(getCopyBindings().copy(rebindings));
        return exp;
    }

    @Override
    public int getImplementationMethod() {
        // All three evaluation styles are supported, and each runs doUpdates before it delegates
        // to the return clause.
        return Expression.ITERATE_METHOD | Expression.PROCESS_METHOD | EVALUATE_METHOD;
    }

    /**
     * Export the expression structure. The abstract expression tree
     * is written to the supplied output destination.
     */

    @Override
    public void export(ExpressionPresenter out) throws XPathException {
        // The child elements are exported in the order copyBindings, modify, return.
        out.startElement("copyModify", this);
        out.startElement("copyBindings", this);
        getCopyBindings().export(out);
        out.endElement();
        out.startElement("modify", this);
        getUpdateExp().export(out);
        out.endElement();
        out.startElement("return", this);
        getReturnExp().export(out);
        out.endElement();
        out.endElement();
    }

    /**
     * Iterate over the value in return
     *
     * @param context the dynamic context for evaluation
     * @return the resulting iterator
     * @throws XPathException if evaluation fails
     */

    @Override
    public SequenceIterator iterate(XPathContext context)
            throws XPathException {
        // Updates are applied before the iterator is created. Every call applies them again, so
        // evaluating this expression twice runs the modify clause twice.
        doUpdates(context);
        return getReturnExp().iterate(context);
    }

    @Override
    public Item evaluateItem(XPathContext context)
            throws XPathException {
        doUpdates(context);
        return getReturnExp().evaluateItem(context);
    }

    @Override
    public EventIterator iterateEvents(XPathContext context) throws XPathException {
        doUpdates(context);
        return getReturnExp().iterateEvents(context);
    }

    @Override
    public void process(XPathContext context) throws XPathException {
        doUpdates(context);
        getReturnExp().process(context);
    }

    /**
     * Do the updates
     *
     * @param context the dynamic context for evaluation
     * @throws XPathException if evaluation fails
     */

    private void doUpdates(XPathContext context) throws XPathException {
        // A new list per evaluation keeps the updates of separate evaluations apart.
        PendingUpdateList pul = context.getConfiguration().newPendingUpdateList();
        getUpdateExp().evaluatePendingUpdates(context, pul);
        // check, before the updates are applied, that every tree affected by them is one of the
        // copied nodes
        Set<NodeInfo> copiedNodes = new HashSet<NodeInfo>();
        // The copy bindings are evaluated after the update primitives have been collected, and
        // each item they yield is cast to NodeInfo.
        SequenceIterator copyIter = getCopyBindings().iterate(context);
        NodeInfo node;
        while ((node = (NodeInfo) copyIter.next()) != null) {
            copiedNodes.add(node);
        }
        // The check runs before any update is applied. For example, if the modify clause targets a
        // node whose tree is not in copiedNodes, XUDY0014 is thrown and no copy is changed. An
        // empty set of affected trees always passes.
        if (!copiedNodes.containsAll(pul.getAffectedTrees())) {
            XPathException err = new XPathException(
                    "A node that was not created during the copy phase has been updated during the modify phase");
            err.setErrorCode("XUDY0014");
            err.setLocation(getLocation());
            err.setXPathContext(context);
            throw err;
        }
        // Only at this point are the collected updates applied to the copied trees, using the
        // validation mode given when the expression was built.
        pul.apply(context, validationMode);
    }


    /**
     * Get an expression compiler: the one for the interpreter
     * @return an interpreted expression compiler
     */
    @Override
    public ExpressionCompiler getExpressionCompiler() {
        // Returns a new interpreted compiler on each call.
        return new InterpretedExpressionCompiler();
    }

}
