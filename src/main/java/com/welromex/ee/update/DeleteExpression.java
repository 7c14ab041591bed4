/*
 * Implements the XQuery Update delete expression: static type checking requires the target to be a
 * node sequence, and evaluation turns each target node into a delete action added to a pending
 * update list. This class only collects the updates and never applies them. A target node that is
 * not mutable raises SXUP0081, and a node without a parent is skipped without error.
 */
package com.welromex.ee.update;

import com.welromex.ee.bytecode.ExpressionCompiler;
import com.welromex.ee.bytecode.InterpretedExpressionCompiler;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.OperandRole;
import net.sf.saxon.expr.PendingUpdateList;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;
import net.sf.saxon.expr.parser.ExpressionTool;
import net.sf.saxon.expr.parser.ExpressionVisitor;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.expr.parser.RoleDiagnostic;
import net.sf.saxon.expr.parser.TypeChecker;
import net.sf.saxon.om.MutableNodeInfo;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;

/**
 * A delete expression in the XQuery update facility
 */
public class DeleteExpression extends BasicUpdatingExpression {

    /**
     * The target operand, held in the INSPECT role.
     */
    private Operand operand;

    public DeleteExpression(Expression target) {
        operand = new Operand(this, target, OperandRole.INSPECT);
    }

    /**
     * Get the operands of this expression
     *
     * @return an iterable containing all the operands
     */
    @Override
    public Iterable<Operand> operands() {
        return operandList(operand);
    }

    public Expression getTargetExp() {
        return operand.getChildExpression();
    }

    public void setTargetExp(Expression targetExp) {
        operand.setChildExpression(targetExp);
    }

    @Override
    public Expression typeCheck(ExpressionVisitor visitor, ContextItemStaticInfo contextInfo)
            throws XPathException {
        // The children are checked first, so the target's own static type is known before the
        // node-sequence check below.
        typeCheckChildren(visitor, contextInfo);
        // The role diagnostic labels type errors as coming from delete, and its numeric arguments
        // are passed as they stand; XUTY0007 replaces the default error code.
        RoleDiagnostic role =
                new RoleDiagnostic(10, "delete", 0);
        role.setErrorCode("XUTY0007");

        // The checked expression replaces the target, because the type checker may return a
        // different expression from the one supplied.
        setTargetExp(TypeChecker.staticTypeCheck(getTargetExp(), SequenceType.NODE_SEQUENCE, false, role, visitor));
        return this;
    }

    /**
     * Create a copy of this expression
     *
     * @param rebindings the variable rebindings to apply to the copy
     * @return the copy of the original expression
     */

    @Override
    public Expression copy(RebindingMap rebindings) {
        // Only the target needs copying, because the expression holds no other state.
        DeleteExpression exp = new DeleteExpression(getTargetExp().copy(rebindings));
        ExpressionTool.copyLocationInfo(this, exp);
        return exp;
    }

    @Override
    public void export(ExpressionPresenter out) throws XPathException {
        out.startElement("delete", this);
        getTargetExp().export(out);
        out.endElement();
    }

    @Override
    public void evaluatePendingUpdates(XPathContext context, PendingUpdateList pul) throws XPathException {
        // Targets are pulled one at a time, so an error partway through leaves the actions for
        // earlier nodes already in the list.
        SequenceIterator iter = getTargetExp().iterate(context);
        NodeInfo node;
        while ((node = (NodeInfo) iter.next()) != null) {
            // Mutability is checked before the parent test, so a non-mutable node raises SXUP0081
            // even when it has no parent.
            if (!(node instanceof MutableNodeInfo)) {
                XPathException err = new XPathException("Node to be deleted is not an updateable node", "SXUP0081");
                err.setLocation(getLocation());
                throw err;
            }
            // A node without a parent, such as a document node or a detached element, produces no
            // action.
            if (node.getParent() == null) {
                // parentless nodes are skipped
                continue;
            }
            try {
                // The list is cast to PendingUpdateListImpl before the action is added, so any
                // other list implementation fails with a ClassCastException.
                DeleteAction action = new DeleteAction(node);
                action.setOriginator(this);
                ((PendingUpdateListImpl)pul).add(action);
            } catch (XPathException e) {
                // The maybe-setters fill the location and context only when the exception does not
                // already carry them, so details set when the DeleteAction was built are kept.
                e.maybeSetLocation(getLocation());
                e.maybeSetContext(context);
                throw e;
            }
        }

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
