package com.welromex.ee.extfn;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.style.Compilation;
import net.sf.saxon.style.ComponentDeclaration;
import net.sf.saxon.style.StyleElement;
import net.sf.saxon.trans.SymbolicName;
import net.sf.saxon.trans.XPathException;

/**
 * This class implements the ixsl:set-attribute instruction
 */

public class IXSLSetAttribute extends StyleElement {

    private Expression name;
    private Expression select;

    @Override
    public boolean isInstruction() {
        return true;
    }

    @Override
    public void prepareAttributes() throws XPathException {
        // Both attributes are required: the name of the attribute to set, and its value.
        name = makeExpression(getAttributeValue("name"), 0);
        if (name == null) {
            reportAbsence("name");
        }
        select = makeExpression(getAttributeValue("select"), 1);
        if (select == null) {
            reportAbsence("select");
        }
    }

    @Override
    public void validate(ComponentDeclaration decl) throws XPathException {
        name = typeCheck("name", name);
        select = typeCheck("select", select);
    }

    @Override
    public Expression compile(Compilation exec, ComponentDeclaration decl) throws XPathException {
        // the instruction is compiled as a call on the ixsl:set-attribute function, whose two
        // arguments are strings: the name, then the value
        SymbolicName function = new SymbolicName(158,
                new StructuredQName("ixsl", "http://welromex.com/ns/interactiveXSLT", "set-attribute"));
        return getStaticContext().getFunctionLibrary().bind(function, new Expression[]{name, select}, getStaticContext());
    }
}
