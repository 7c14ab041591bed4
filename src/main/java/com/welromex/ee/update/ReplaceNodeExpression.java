/*
 * Turns an XQuery Update replace of a node into an entry on a pending update list. At compile time
 * typeCheck narrows the target to exactly one node. At run time the elaborator returns an
 * UpdateEvaluator that evaluates the target once, checks its kind, its tree and its parent, and
 * then pulls the replacement sequence. For an attribute target the replacements are gathered into
 * an AttributeMap and queued as a ReplaceAttributeAction. For any other target they are copied
 * into a new tree made by the parent's builder, and the top-level copies are queued as a
 * ReplaceNodeAction. The update list passed in is cast to PendingUpdateListImpl, so it must be of
 * that class.
 */
package com.welromex.ee.update;

import com.welromex.ee.validate.SkipValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.sf.saxon.Controller;
import net.sf.saxon.event.Builder;
import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.event.TreeReceiver;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.OperandRole;
import net.sf.saxon.expr.elab.Elaborator;
import net.sf.saxon.expr.elab.ItemEvaluator;
import net.sf.saxon.expr.elab.PullEvaluator;
import net.sf.saxon.expr.elab.UpdateElaborator;
import net.sf.saxon.expr.elab.UpdateEvaluator;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;
import net.sf.saxon.expr.parser.ExpressionTool;
import net.sf.saxon.expr.parser.ExpressionVisitor;
import net.sf.saxon.expr.parser.Loc;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.expr.parser.RoleDiagnostic;
import net.sf.saxon.expr.parser.TypeChecker;
import net.sf.saxon.lib.Validation;
import net.sf.saxon.om.AttributeInfo;
import net.sf.saxon.om.AttributeMap;
import net.sf.saxon.om.AxisInfo;
import net.sf.saxon.om.EmptyAttributeMap;
import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.MutableNodeInfo;
import net.sf.saxon.om.NameOfNode;
import net.sf.saxon.om.NamespaceUri;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.SequenceTool;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.AxisIterator;
import net.sf.saxon.tree.linked.NodeImpl;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.SimpleType;
import net.sf.saxon.type.Type;
import net.sf.saxon.type.Untyped;
import net.sf.saxon.value.SequenceType;

/**
 * An expression that replaces a node. This is an XQuery Update "replace" expression: the result
 * of evaluating the expression is a pending update list.
 */

public class ReplaceNodeExpression extends BasicUpdatingExpression {

    /**
     * Operand holding the node to replace; its role is INSPECT.
     */
    private final Operand targetOp;
    private final Operand replacementOp;
    /**
     * Compared only with Validation.STRIP: when it equals STRIP, replacement attributes lose their
     * types and element content passes through a SkipValidator.
     */
    private final int constructionMode;
    /**
     * Passed to every action this expression creates, and written as the flag "i" on export.
     */
    private final boolean inheritNamespaces;

    /**
     * Construct a replace node expression
     *
     * @param target           the node to be replaced
     * @param replacement      expression describing the replacement sequence for the node. Must evaluate to nodes.
     * @param constructionMode construction mode preserve/strip
     * @param inheritNamespaces true if namespaces are to be inherited
     */

    public ReplaceNodeExpression(Expression target, Expression replacement,
                                 int constructionMode, boolean inheritNamespaces) {
        targetOp = new Operand(this, target, OperandRole.INSPECT);
        replacementOp = new Operand(this, replacement, OperandRole.SINGLE_ATOMIC);
        this.constructionMode = constructionMode;
        this.inheritNamespaces = inheritNamespaces;
    }

    /**
     * Get the target expression: the node to be replaced
     *
     * @return the target expression
     */
    public Expression getTargetExp() {
        return targetOp.getChildExpression();
    }

    /**
     * Set the target expression: the node to be replaced
     *
     * @param targetExpression the target expression
     */
    public void setTargetExp(Expression targetExpression) {
        targetOp.setChildExpression(targetExpression);
    }

    /**
     * Get the replacement expression: the replacement sequence for the node
     *
     * @return the replacement expression
     */
    public Expression getReplacementExp() {
        return replacementOp.getChildExpression();
    }

    /**
     * Set the replacement expression: the replacement sequence for the node
     *
     * @param replacement the replacement expression
     */
    public void setReplacementExp(Expression replacement) {
        replacementOp.setChildExpression(replacement);
    }


    /**
     * Get the immediate sub-expressions of this expression, with information about the relationship
     * of each expression to its parent expression.
     *
     * @return an iterator containing the sub-expressions of this expression
     */
    @Override
    public Iterable<Operand> operands() {
        // Target first, then replacement; tree walks and rewrites that go through operands() see
        // them in this order.
        return operandList(targetOp, replacementOp);
    }

    /**
     * Type-check the expression.
     *
     * @param visitor         an expression visitor
     * @param contextInfo the static type of "." at the point where this expression is invoked.
     *                        The parameter is set to null if it is known statically that the context item will be undefined.
     *                        If the type of the context item is not known statically, the argument is set to
     *                        {@link net.sf.saxon.type.Type#ITEM_TYPE}
     * @return the checked expression
     */
    @Override
    public Expression typeCheck(ExpressionVisitor visitor, final ContextItemStaticInfo contextInfo) throws XPathException {
        // The children are checked first, so the static checks below work on their already-checked
        // static types.
        typeCheckChildren(visitor, contextInfo);
        TypeChecker tc = visitor.getConfiguration().getTypeChecker(false);

        Supplier<RoleDiagnostic> roleSupplier0 = () -> {
            RoleDiagnostic role0 = new RoleDiagnostic(10, "replace", 0);
            role0.setErrorCode("XUDY0027");
            return role0;
        };
        // The empty-sequence check must run before the OPTIONAL_NODE check, because OPTIONAL_NODE
        // accepts an empty sequence; doing it in this order reports an empty target as XUDY0027
        // rather than passing it.
        setTargetExp(tc.staticTypeCheck(getTargetExp(),
                SequenceType.NON_EMPTY_SEQUENCE,
                roleSupplier0,
                visitor));

        Supplier<RoleDiagnostic> roleSupplier1 = () -> {
            RoleDiagnostic role0 = new RoleDiagnostic(10, "replace", 0);
            role0.setErrorCode("XUTY0008");
            return role0;
        };
        // A target that is not a node, or is more than one item, fails here with XUTY0008;
        // together with the check above, only a single node gets through.
        setTargetExp(tc.staticTypeCheck(getTargetExp(),
                SequenceType.OPTIONAL_NODE,
                roleSupplier1,
                visitor));

        return this;
    }


    /**
     * Copy an expression. This makes a deep copy.
     *
     * @return the copy of the original expression
     * @param rebindings  variables that need to be re-bound
     */

    @Override
    public Expression copy(RebindingMap rebindings) {

        // The children are deep-copied with the rebindings so that variable references in the copy
        // point at the copied bindings; the mode and the namespace flag are plain values and are
        // reused as they are.
        ReplaceNodeExpression exp =
                new ReplaceNodeExpression(getTargetExp().copy(rebindings),
                                                getReplacementExp().copy(rebindings),
                                                constructionMode, inheritNamespaces);
        ExpressionTool.copyLocationInfo(this, exp);
        return exp;
    }

    /**
     * Export the expression to SEF format
     * @param out  the expression presenter
     * @throws XPathException if serialization to the SEF file fails
     */

    @Override
    public void export(ExpressionPresenter out) throws XPathException {
        out.startElement("replaceNodes", this);
        // The construction mode is written as its decimal integer value.
        out.emitAttribute("constructionMode", ""+constructionMode);
        if (inheritNamespaces) {
            out.emitAttribute("flags", "i");
        }
        getTargetExp().export(out);
        getReplacementExp().export(out);
        out.endElement();
    }

    /**
     * Get the name of the expression, used in diagnostics
     *
     * @return the string "replaceNode"
     */

    @Override
    public String getExpressionName() {
        return "replaceNode";
    }

    @Override
    public Elaborator getElaborator() {
        return new ReplaceNodeExpressionElaborator();
    }

    private static class ReplaceNodeExpressionElaborator extends UpdateElaborator {

        @Override
        public UpdateEvaluator elaborateForUpdate() {
            final ReplaceNodeExpression expr = (ReplaceNodeExpression) getExpression();

            // The target is evaluated as one item, which the static checks allow; the replacement
            // is pulled as an iterator because it may hold many items.
            final ItemEvaluator targetEval = expr.getTargetExp().makeElaborator().elaborateForItem();
            final PullEvaluator replacementEval = expr.getReplacementExp().makeElaborator().elaborateForPull();

            return (context, pul) -> {
                // Only the non-attribute branch fills this list.
                List<Item> content = new ArrayList<>();
                NodeInfo target = (NodeInfo) targetEval.eval(context);
                // Run-time guard for an empty target that the static check could not rule out at
                // compile time.
                if (target == null) {
                    XPathException err = new XPathException("Target of replace expression must not be empty", "XUDY0027");
                    err.setLocation(expr.getLocation());
                    throw err;
                }

                if (!target.getTreeInfo().isMutable()) {
                    throw new XPathException("Attempting to update a non-updatable tree", "SXUP0081");
                }

                int kind = target.getNodeKind();
                if (kind == Type.NAMESPACE) {
                    XPathException err = new XPathException(
                            "Target of replace expression must not be a namespace node", "XUTY0008");
                    err.setLocation(expr.getLocation());
                    throw err;
                } else if (kind == Type.DOCUMENT) {
                    XPathException err = new XPathException(
                            "Target of replace expression must not be a document node", "XUTY0008");
                    err.setLocation(expr.getLocation());
                    throw err;
                }

                // The action edits the parent's children or attributes, so the parent must exist
                // and must be a MutableNodeInfo.
                NodeInfo parent = target.getParent();

                if (parent == null) {
                    XPathException err = new XPathException(
                            "Target node of replace expression has no parent", "XUDY0009");
                    err.setLocation(expr.getLocation());
                    throw err;
                }

                if (!(parent instanceof MutableNodeInfo)) {
                    XPathException err = new XPathException(
                            "Target node of replace expression is not updatable", "SXUP0081");
                    err.setLocation(expr.getLocation());
                    throw err;
                }

                // An attribute may only be replaced by attributes; the first item that is not an
                // attribute node stops the whole replacement with XUTY0011.
                if (kind == Type.ATTRIBUTE) {
                    // Check that all the replacement nodes are attributes
                    SequenceIterator iter = replacementEval.iterate(context);
                    Item item;
                    // AttributeMap is rebuilt by put on each pass, so atts always holds the
                    // attributes collected so far.
                    AttributeMap atts = EmptyAttributeMap.getInstance();
                    while ((item = iter.next()) != null) {
                        boolean isAttribute = item instanceof NodeInfo && ((NodeInfo)item).getNodeKind() == Type.ATTRIBUTE;
                        if (!isAttribute) {
                            XPathException err = new XPathException(
                                    "The replacement nodes for an attribute must all be attributes", "XUTY0011");
                            err.setLocation(expr.getLocation());
                            throw err;
                        }
                        NodeInfo att = (NodeInfo) item;
                        SimpleType attributeType;
                        int properties = 0;
                        // Types are kept only when the mode is not STRIP and the parent's type is
                        // not untyped. For example, under STRIP every attribute becomes
                        // untypedAtomic with properties 0, whatever its source annotation.
                        if (expr.constructionMode != Validation.STRIP && !Untyped.getInstance().equals(parent.getSchemaType())) {
                            // The cast assumes that an attribute's schema type is always a simple
                            // type.
                            attributeType = (SimpleType) att.getSchemaType();
                            // An xml:id attribute gets the ID property by name, even when it is
                            // not annotated as an ID.
                            if (att.isId() || (att.getLocalPart().equals("id") && att.getNamespaceUri().equals(NamespaceUri.XML))) {
                                properties |= 0x800;   // is-ID property
                            }
                            if (att.isIdref()) {
                                properties |= 0x1000;  // is-IDREF property
                            }
                        } else {
                            attributeType = BuiltInAtomicType.UNTYPED_ATOMIC;
                        }

                        // Only the name, the chosen type, the string value and the properties are
                        // carried over; the source location is dropped and Loc.NONE is used
                        // instead.
                        atts = atts.put(
                                new AttributeInfo(
                                        NameOfNode.makeName(att),
                                        attributeType,
                                        att.getStringValue(),
                                        Loc.NONE,
                                        properties));
                    }

                    // The action receives both the parent and the target, so the parent's
                    // attribute list can be changed in place of the one target attribute.
                    ReplaceAttributeAction action =
                            new ReplaceAttributeAction(parent, target, atts, expr.inheritNamespaces);
                    action.setOriginator(expr);
                    ((PendingUpdateListImpl)pul).add(action);

                } else {

                    // Every replacement item is gathered before anything is built, so an attribute
                    // anywhere in the sequence stops the update with XUTY0010 before the parent's
                    // builder makes any node.
                    SequenceIterator iter = replacementEval.iterate(context);
                    Item item;
                    while ((item = iter.next()) != null) {
                        if (item instanceof NodeInfo && ((NodeInfo)item).getNodeKind() == Type.ATTRIBUTE) {
                            XPathException err = new XPathException(
                                    "An attribute node cannot replace a node that is not itself an attribute", "XUTY0010");
                            err.setLocation(expr.getLocation());
                            throw err;
                        }
                        content.add(item);
                    }
                    // An empty replacement needs no builder: an empty array is passed, so the
                    // target is replaced by nothing.
                    if (content.isEmpty()) {
                        try {
                            ReplaceNodeAction action = new ReplaceNodeAction(new NodeImpl[0], (MutableNodeInfo) target, expr.inheritNamespaces);
                            action.setOriginator(expr);
                            ((PendingUpdateListImpl) pul).add(action);
                        } catch (XPathException e) {
                            // maybeSetLocation and maybeSetContext fill in location and context
                            // only where the exception does not already have them, so details set
                            // deeper down are kept.
                            e.maybeSetLocation(expr.getLocation());
                            e.maybeSetContext(context);
                            throw e;
                        }
                    } else {
                        // The copies are made with the builder supplied by the parent, so the new
                        // nodes come from the parent's own tree implementation, with line
                        // numbering set from the configuration.
                        Builder builder = ((MutableNodeInfo) parent).newBuilder();
                        Controller controller = context.getController();
                        builder.setLineNumbering(controller.getConfiguration().isLineNumbering());
                        PipelineConfiguration pipe = controller.makePipelineConfiguration();
                        pipe.setXPathContext(context);
                        pipe.setHostLanguage(expr.getPackageData().getHostLanguage());
                        builder.setPipelineConfiguration(pipe);
                        Receiver r = builder;
                        // Same rule as for attributes: under STRIP, or below an untyped parent,
                        // the content passes through a SkipValidator before it reaches the
                        // builder.
                        if (expr.constructionMode == Validation.STRIP || Untyped.getInstance().equals(parent.getSchemaType())) {
                            r = new SkipValidator(r);
                        }

                        // The content is wrapped in a temporary document so that a sequence of
                        // several items can be built as one tree; the items are appended in their
                        // original order.
                        final TreeReceiver out = new TreeReceiver(r);
                        out.setPipelineConfiguration(pipe);
                        out.open();
                        out.startDocument(0);

                        for (Object aContent : content) {
                            Item n = (Item) aContent;
                            out.append(n, Loc.NONE, 524288);
                        }
                        out.endDocument();
                        out.close();
                        // The children of the temporary root are the finished replacement nodes.
                        // For example, content made of two elements gives len 2 and an array of
                        // those two copied elements, which are handed to the action.
                        NodeInfo root = builder.getCurrentRoot();
                        AxisIterator top = root.iterateAxis(AxisInfo.CHILD);
                        GroundedValue extent = SequenceTool.toGroundedValue(top);
                        int len = extent.getLength();
                        NodeInfo[] array = new NodeInfo[len];
                        for (int i = 0; i < len; i++) {
                            array[i] = (NodeInfo)extent.itemAt(i);
                        }
                        try {
                            // The action is built from the copies, not from the original items, so
                            // the source nodes of the replacement stay as they were.
                            ReplaceNodeAction action = new ReplaceNodeAction(array, (MutableNodeInfo) target, expr.inheritNamespaces);
                            action.setOriginator(expr);
                            ((PendingUpdateListImpl) pul).add(action);
                        } catch (XPathException e) {
                            e.maybeSetLocation(expr.getLocation());
                            e.maybeSetContext(context);
                            throw e;
                        }
                    }
                }
            };
        }
    }
}
