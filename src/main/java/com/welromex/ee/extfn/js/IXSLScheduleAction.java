package com.welromex.ee.extfn.js;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Literal;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.style.Compilation;
import net.sf.saxon.style.ComponentDeclaration;
import net.sf.saxon.style.StyleElement;
import net.sf.saxon.trans.SymbolicName;
import net.sf.saxon.trans.XPathException;

/**
 * This class implements the ixsl:schedule-action instruction
 */

public class IXSLScheduleAction extends StyleElement {

    private Expression wait;

    /**
     * Method to declare that this is an instruction
     *
     * @return true
     */

    @Override
    public boolean isInstruction() {
        return true;
    }

    /**
     * Method to say that this element might contain a template-body
     *
     * @return true
     */

    @Override
    public boolean mayContainSequenceConstructor() {
        return true;
    }

    @Override
    public void prepareAttributes() throws XPathException {
        // The wait attribute is required. If it is absent, makeExpression leaves wait null, and
        // that is reported here as a static error before compile can use it.
        wait = makeExpression(getAttributeValue("wait"), 0);
        if (wait == null) {
            reportAbsence("wait");
        }
    }

    @Override
    public void validate(ComponentDeclaration decl) throws XPathException {
        getConfiguration().checkLicensedFeature(8, "saxon:validate", getPackageData().getLocalLicenseId());
        // The wait expression is type-checked during validation, so compile always binds the
        // checked version.
        wait = typeCheck("wait", wait);
    }

    @Override
    public Expression compile(Compilation exec, ComponentDeclaration decl) throws XPathException {
        Expression action = compileSequenceConstructor(exec, decl, true);
        // An empty instruction body still compiles to a call, with the empty sequence as the
        // action argument.
        if (action == null) {
            action = Literal.makeEmptySequence();
        }
        // the instruction is compiled as a call on the ixsl:schedule-action function
        SymbolicName name = new SymbolicName(158,
                new StructuredQName("ixsl", "http://welromex.com/ns/interactiveXSLT", "schedule-action"));
        // Arguments are passed in the order wait, then action. The binding is resolved through the
        // static context's function library.
        return getStaticContext().getFunctionLibrary().bind(name, new Expression[]{wait, action}, getStaticContext());
    }


}
