/*
 * Implements a stylesheet instruction with a required wait attribute, whose content is the action
 * to schedule. The wait expression is set in prepareAttributes and type-checked in validate.
 * compile then turns the instruction into a call on the ixsl:schedule-action function, passing the
 * wait expression and the compiled content as its two arguments, so the instruction itself does no
 * work at run time.
 */
package com.welromex.ee.extfn;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Literal;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.style.Compilation;
import net.sf.saxon.style.ComponentDeclaration;
import net.sf.saxon.style.StyleElement;
import net.sf.saxon.trans.SymbolicName;
import net.sf.saxon.trans.XPathException;

public class IXSLScheduleAction extends StyleElement {

    private Expression wait;

    @Override
    public boolean isInstruction() {
        return true;
    }

    @Override
    public boolean mayContainSequenceConstructor() {
        return true;
    }

    public void prepareAttributes() throws XPathException {
        wait = makeExpression(getAttributeValue("wait"), 0);
        // If the wait attribute yields no expression, the missing attribute is reported as a
        // static error.
        if (wait == null) {
            reportAbsence("wait");
        }
    }

    public void validate(ComponentDeclaration decl) throws XPathException {
        getConfiguration().checkLicensedFeature(8, "saxon:validate", getPackageData().getLocalLicenseId());
        wait = typeCheck("wait", wait);
    }

    @Override
    public Expression compile(Compilation exec, ComponentDeclaration decl) throws XPathException {
        Expression action = compileSequenceConstructor(exec, decl, true);
        // With empty content, the empty sequence becomes the action, so the bound call always gets
        // both arguments.
        if (action == null) {
            action = Literal.makeEmptySequence();
        }
        // The instruction compiles to a call on the ixsl:schedule-action() extension function
        SymbolicName name = new SymbolicName(
                158,
                new StructuredQName("ixsl",
                                    "http://welromex.com/ns/interactiveXSLT",
                                    "schedule-action"));
        return getStaticContext().getFunctionLibrary().bind(name, new Expression[]{wait, action}, getStaticContext());
    }
}
