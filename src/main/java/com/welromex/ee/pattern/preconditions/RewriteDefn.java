package com.welromex.ee.pattern.preconditions;

import com.welromex.ee.expr.ExpressionADJ;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.trans.XPathException;

import org.xml.sax.Attributes;

/**
 * The RewriteDefn is the definition of a RewriteDefn in an XSLT source
 */


public class RewriteDefn extends UnifyingDefn {

    /**
     * Constructor for a rewrite definition.
     *
     * @param config Processor configuration - used by super constructor.
     * @param atts   The attributes of the rewrite defn. .
     */

    public RewriteDefn(Configuration config, Attributes atts) throws XPathException {
        super(config, atts);
        this.exportName = "rewrite";
        // Properties must be read before init(), which requires both patternS and toS.
        setProperties(atts);
        init();
    }

    /**
     * Establish any denormalized values
     *
     * @throws net.sf.saxon.trans.XPathException
     *          If there are processing errors
     */
    public void init() throws XPathException {
        // Both the pattern and the to attribute are mandatory; if either is absent, construction
        // fails with XPathException.
        if (patternS != null && toS != null) {
            super.init(false);
            toADJ = parse("to", toS, ExpressionADJ.ci);
        } else {
            throw new XPathException(exportName + " must have @pattern,@to attributes");
        }
    }

    /**
     * Set a property of this definition
     *
     * @param name  The name of the property.
     * @param value The value if the property
     */
    @Override
    public void setProperty(String name, String value) throws XPathException {
        super.setProperty(name, value);
        try {
            // An empty to value is ignored. If no non-empty value arrives, init() reports the
            // attribute as missing.
            if ("to".equals(name) && value.length() > 0) {
                this.toS = value;
            }
        } catch (IllegalArgumentException e) {
            propertyError(name, value, e);
        }
    }

    /**
     * Serialize the attributes of this definition
     *
     * @param out The out going xml stream writer
     */
    @Override
    public void writeAttributes(XMLStreamWriter out)
            throws XMLStreamException {
        super.writeAttributes(out);
        out.writeAttribute("to", toS);
    }


    /**
     * @param p Unified Pattern representing this expression context
     * @return The unification expression - from the to string
     */
    @Override
    public Expression unify(/*@NotNull*/ ExpressionADJ p) {
        // Slots are allocated before unification so that the expression's variables have somewhere
        // to be bound.
        context.allocateSlots();
        Expression u = expressionADJ.unify(p, context);
        // A failed when check gives null, the same as an expression that does not unify.
        if ((u != null) && checkWhen()) {
            // build the result expression, with the variables bound by the pattern substituted in
            Expression toExpr = toADJ.interpolateVariables(context);
            try {
                // If type checking throws, the trace is printed and null is returned, as for no
                // unification.
                toExpr = toExpr.typeCheck(ev, ExpressionADJ.ci);
            } catch (XPathException ex) {
                ex.printStackTrace();
                return null;
            }
            return toExpr;
        } else {
            return null;
        }
    }

}
