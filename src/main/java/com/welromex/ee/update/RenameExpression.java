package com.welromex.ee.update;

import java.util.function.Supplier;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.OperandRole;
import net.sf.saxon.expr.elab.Elaborator;
import net.sf.saxon.expr.elab.ItemEvaluator;
import net.sf.saxon.expr.elab.UpdateElaborator;
import net.sf.saxon.expr.elab.UpdateEvaluator;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;
import net.sf.saxon.expr.parser.ExpressionTool;
import net.sf.saxon.expr.parser.ExpressionVisitor;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.expr.parser.RoleDiagnostic;
import net.sf.saxon.expr.parser.TypeChecker;
import net.sf.saxon.om.FingerprintedQName;
import net.sf.saxon.om.NameChecker;
import net.sf.saxon.om.NamespaceResolver;
import net.sf.saxon.om.NamespaceUri;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.om.QNameException;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.Affinity;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.Type;
import net.sf.saxon.type.TypeHierarchy;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.QNameValue;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;

/**
 * An expression that replaces the name of a node. This is an XQuery Update "rename" expression: the result
 * of evaluating the expression is a pending update list.
 */
public class RenameExpression extends BasicUpdatingExpression {

    /**
     * Static namespace context captured at compile time. It is used only to resolve the prefix of
     * a new name supplied as a string, and it is shared, not copied, by copy().
     */
    private final NamespaceResolver nsContext;
    private final NamespaceUri defaultNamespace;
    private final Operand nameOp;
    private final Operand targetOp;
    private final boolean inheritNamespaces;

    /**
     * Construct a rename expression
     *
     * @param target   expression that determines the node(s) to be renamed
     * @param name     expression that determines the new name to be given to the nodes, as a string, QName, or
     *                 untypedAtomic value
     * @param nsContext the static namespace context
     * @param defaultNamespace     the default namespace
     * @param inherit  true if namespaces are to be inherited
     */

    public RenameExpression(Expression target, Expression name, NamespaceResolver nsContext, NamespaceUri defaultNamespace, boolean inherit) {
        nameOp = new Operand(this, name, OperandRole.SINGLE_ATOMIC);
        targetOp = new Operand(this, target, OperandRole.INSPECT);
        this.nsContext = nsContext;
        // A null default namespace is normalised to NamespaceUri.NULL, so the run-time code can
        // call isEmpty() and equals() on any URI without a null check.
        this.defaultNamespace = defaultNamespace == null ? NamespaceUri.NULL : defaultNamespace;
        this.inheritNamespaces = inherit;
    }

    /**
     * Get the target expression: the node to be renamed
     *
     * @return the target expression
     */
    public Expression getTargetExp() {
        return targetOp.getChildExpression();
    }

    /**
     * Set the target expression: the node to be renamed
     *
     * @param targetExpression the target expression
     */
    public void setTargetExp(Expression targetExpression) {
        targetOp.setChildExpression(targetExpression);
    }

    /**
     * Get the name expression: the new name to be given to the target node
     *
     * @return the name expression
     */
    public Expression getNameExp() {
        return nameOp.getChildExpression();
    }

    /**
     * Set the name expression: the new name to be given to the target node
     *
     * @param nameExpression the name expression
     */
    public void setNameExp(Expression nameExpression) {
        nameOp.setChildExpression(nameExpression);
    }

    /**
     * Get the immediate sub-expressions of this expression, with information about the relationship
     * of each expression to its parent expression.
     *
     * @return an iterator containing the sub-expressions of this expression
     */
    @Override
    public Iterable<Operand> operands() {
        return operandList(targetOp, nameOp);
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

        // Children are type-checked first, so the static checks below see their refined types.
        typeCheckChildren(visitor, contextInfo);

        TypeChecker tc = visitor.getConfiguration().getTypeChecker(false);

        Supplier<RoleDiagnostic> roleSupplier0 = () -> {
            RoleDiagnostic role0 = new RoleDiagnostic(10, "rename", 0);
            role0.setErrorCode("XUDY0027");
            return role0;
        };
        // Two checks on the target run in sequence. This first one rejects an empty target with
        // XUDY0027. The next requires at most one node (XUTY0012), so together they demand exactly
        // one node.
        setTargetExp(tc.staticTypeCheck(getTargetExp(),
                SequenceType.NON_EMPTY_SEQUENCE,
                roleSupplier0,
                visitor));

        Supplier<RoleDiagnostic> roleSupplier = () -> {
                RoleDiagnostic role = new RoleDiagnostic(10, "rename", 0);
                role.setErrorCode("XUTY0012");
                return role;
        };
        setTargetExp(tc.staticTypeCheck(getTargetExp(),
                SequenceType.OPTIONAL_NODE,
                roleSupplier,
                visitor));

        Supplier<RoleDiagnostic> roleSupplier2 = () -> {
            RoleDiagnostic role1 = new RoleDiagnostic(10, "rename", 1);
            role1.setErrorCode("XPTY0004");
            return role1;
        };
        setNameExp(tc.staticTypeCheck(getNameExp(),
                SequenceType.SINGLE_ATOMIC,
                roleSupplier2,
                visitor));

        TypeHierarchy th = visitor.getConfiguration().getTypeHierarchy();
        ItemType supplied = getNameExp().getItemType();

        // The name is rejected statically only when its type cannot overlap any of string,
        // untypedAtomic or QName. A wider type such as xs:anyAtomicType passes here and is checked
        // when evaluated.
        if (th.relationship(supplied, BuiltInAtomicType.STRING) == Affinity.DISJOINT &&
                th.relationship(supplied, BuiltInAtomicType.UNTYPED_ATOMIC) == Affinity.DISJOINT &&
                th.relationship(supplied, BuiltInAtomicType.QNAME) == Affinity.DISJOINT) {
            XPathException de = new XPathException("The new name must be a string, QName, or untypedAtomic");
            de.setErrorCode("XPTY0004");
            de.setIsTypeError(true);
            de.setLocation(getLocation());
            throw de;
        }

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
        RenameExpression exp =
                new RenameExpression(getTargetExp().copy(rebindings),
                                     getNameExp().copy(rebindings),
                                     nsContext,
                                     defaultNamespace,
                                     inheritNamespaces);
        ExpressionTool.copyLocationInfo(this, exp);
        return exp;
    }

    /**
     * Export the expression to SEF format
     * @param out  the expression presenter
     * @throws XPathException if any error occurs
     */

    @Override
    public void export(ExpressionPresenter out) throws XPathException {
        out.startElement("rename", this);
        // The "i" flag is written only when namespaces are inherited; its absence means false.
        if (inheritNamespaces) {
            out.emitAttribute("flags", "i");
        }
        getTargetExp().export(out);
        getNameExp().export(out);
        out.endElement();
    }

    /**
     * Get the name of the expression, used in diagnostics
     *
     * @return the string "rename"
     */

    @Override
    public String getExpressionName() {
        return "rename";
    }

    @Override
    public Elaborator getElaborator() {
        return new RenameExpressionElaborator();
    }

    private static class RenameExpressionElaborator extends UpdateElaborator {

        @Override
        public UpdateEvaluator elaborateForUpdate() {
            final RenameExpression expr = (RenameExpression) getExpression();

            final ItemEvaluator targetEval = expr.getTargetExp().makeElaborator().elaborateForItem();
            final ItemEvaluator nameEval = expr.getNameExp().makeElaborator().elaborateForItem();

            return (context, pul) -> {
                // typeCheck constrains the target to a single node, so the result is cast to a
                // node without a null check.
                NodeInfo node = (NodeInfo) targetEval.eval(context);
                int nodeKind = node.getNodeKind();

                // Only elements, attributes and processing instructions carry a name that can be
                // changed. Text, comment, document and namespace nodes are rejected.
                if (nodeKind != Type.ELEMENT && nodeKind != Type.ATTRIBUTE && nodeKind != Type.PROCESSING_INSTRUCTION) {
                    XPathException err = new XPathException(
                            "Node to be renamed is not an element, attribute, or processing-instruction", "XUTY0012");
                    err.setLocation(expr.getLocation());
                    throw err;
                }
                // Updatability is tested before the name is evaluated, so a non-updatable target
                // reports SXUP0081 even if the new name is also invalid.
                if (!node.getTreeInfo().isMutable()) {
                    XPathException err = new XPathException("Node to be renamed is not updatable", "SXUP0081");
                    err.setLocation(expr.getLocation());
                    throw err;
                }
                AtomicValue nameValue = (AtomicValue) nameEval.eval(context);
                String prefix;
                String localName;
                NamespaceUri uri;

                if (nameValue instanceof StringValue) {
                    String rawName = nameValue.getStringValue();
                    try {
                        // A string is parsed as a lexical QName. For example, "p:item" gives
                        // prefix "p" and local name "item", and "item" gives an empty prefix.
                        String[] parts = NameChecker.getQNameParts(rawName);
                        prefix = parts[0];
                        localName = parts[1];
                    } catch (QNameException qe) {
                        XPathException err = new XPathException("Invalid node name. " + qe.getMessage(), "XQDY0074", expr.getLocation());
                        err.setXPathContext(context);
                        throw err;
                    }
                    if (prefix.isEmpty()) {
                        // An unprefixed name takes the default namespace only for an element. For
                        // example, "title" becomes {default}title on an element, but title in no
                        // namespace on an attribute or processing instruction.
                        uri = nodeKind == Type.ELEMENT ? expr.defaultNamespace : NamespaceUri.NULL;
                    } else {
                        // The prefix is resolved against the static context of this expression,
                        // not the in-scope namespaces of the target node.
                        uri = expr.nsContext.getURIForPrefix(prefix, true);
                        if (uri == null) {
                            XPathException err = new XPathException("Undeclared prefix in new node name: " + prefix,
                                    "XQDY0074", expr.getLocation());
                            err.setXPathContext(context);
                            throw err;
                        }
                    }
                } else if (nameValue instanceof QNameValue) {
                    // A QName value brings its own URI and prefix, so no resolution is needed and
                    // no XQDY0074 can arise.
                    localName = ((QNameValue)nameValue).getLocalName();
                    uri = ((QNameValue)nameValue).getNamespaceURI();
                    prefix = ((QNameValue)nameValue).getPrefix();
                } else {
                    XPathException err = new XPathException("Computed element name has incorrect type");
                    err.setErrorCode("XPTY0004");
                    err.setIsTypeError(true);
                    err.setXPathContext(context);
                    err.setLocation(expr.getLocation());
                    throw err;
                }

                // A name in no namespace never keeps a prefix. For example, a QName with prefix
                // "p" and an empty URI becomes unprefixed.
                if (uri.isEmpty()) {
                    prefix = "";
                }

                // The reserved prefix "xmlns" is never used as given. It is rewritten to
                // "x-xmlns", and the URI is unchanged.
                if (prefix.equals("xmlns")) {
                    prefix = "x-xmlns";
                }

                // A processing-instruction name must have neither prefix nor URI. Since a prefix
                // with an empty URI was cleared above, this fires whenever the URI is non-empty.
                if (nodeKind == Type.PROCESSING_INSTRUCTION && (prefix.length() > 0 || !uri.isEmpty())) {
                    XPathException err = new XPathException("Processing instruction cannot be in a namespace");
                    err.setErrorCode("XUDY0025");
                    err.setIsTypeError(true);
                    err.setXPathContext(context);
                    err.setLocation(expr.getLocation());
                    throw err;
                }

                NodeName name = new FingerprintedQName(prefix, uri, localName);

                // Check for name conflicts

                NodeInfo targetNode = node;
                // Namespace conflicts are checked against the attribute's parent element, or the
                // element itself. Processing instructions skip the check. A parentless attribute
                // also skips it, because getParent() yields null.
                if (nodeKind == Type.ATTRIBUTE) {
                    targetNode = node.getParent();
                } else if (nodeKind == Type.PROCESSING_INSTRUCTION) {
                    targetNode = null;
                }
                if (targetNode != null ) {
                    // Elements are always checked, including the empty prefix, which is the
                    // default namespace. Attributes are checked only when prefixed, since an
                    // unprefixed attribute name never uses the default namespace.
                    if (nodeKind == Type.ELEMENT || prefix.length() != 0) {
                        // Check for conflict with an existing namespace binding
                        NamespaceResolver nr = targetNode.getAllNamespaces();
                        NamespaceUri existingURI = nr.getURIForPrefix(prefix, true);
                        // A conflict exists only when the prefix is already bound to a different
                        // non-empty URI. For example, with p bound to U1, a new name p:x in U2
                        // raises XUDY0023. An unbound prefix, or one bound to the same URI,
                        // passes.
                        if (existingURI != null && !existingURI.isEmpty() && !existingURI.equals(uri)) {
                            XPathException err = new XPathException("New name conflicts with existing namespace binding");
                            err.setErrorCode("XUDY0023");
                            err.setIsTypeError(true);
                            err.setXPathContext(context);
                            err.setLocation(expr.getLocation());
                            throw err;
                        }
                    }
                }

                // The rename is only recorded on the pending update list here. Errors from
                // building the action get this expression's location and context unless they
                // already carry their own.
                try {
                    RenameAction action = new RenameAction(node, name, expr.inheritNamespaces);
                    action.setOriginator(expr);
                    ((PendingUpdateListImpl)pul).add(action);
                } catch (XPathException e) {
                    e.maybeSetLocation(expr.getLocation());
                    e.maybeSetContext(context);
                    throw e;
                }
            };
        }
    }
}
