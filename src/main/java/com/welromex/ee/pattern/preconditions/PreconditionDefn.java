package com.welromex.ee.pattern.preconditions;

import com.welromex.ee.expr.ExpressionADJ;
import com.welromex.ee.pattern.Adjunct;
import com.welromex.ee.pattern.PatternADJ;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.pattern.Pattern;
import net.sf.saxon.pattern.PatternWithPredicate;
import net.sf.saxon.trans.XPathException;

import org.xml.sax.Attributes;

/**
 * The PreconditionDefn is the definition of a PreconditionDefn in an XSLT source
 */

public class PreconditionDefn extends UnifyingDefn {

    /**
     * Constructor for a precondition definition.
     *
     * @param config Processor configuration - used by super constructor.
     * @param atts   The attributes of the precondition defn. .
     */

    public PreconditionDefn(Configuration config, Attributes atts) throws XPathException {
        super(config, atts);
        this.exportName = "preCon";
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
            super.init(true);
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
     * @param p The pattern of a rule, without its predicate
     * @return Whether every node that it matches is one that the base of the definition's pattern
     *         matches
     */
    public boolean holdsFor(Pattern p) {
        return patternADJ.pattern instanceof PatternWithPredicate && config.getTypeHierarchy().isSubType(
                p.getItemType(), ((PatternWithPredicate) patternADJ.pattern).getBasePattern().getItemType());
    }

    /**
     * @param e A comparison in the predicate of a rule's pattern, reduced
     * @return The unification expression, as for the pattern of the definition's base with the
     *         comparison as its predicate; null if the definition's pattern has no predicate
     */
    @Override
    public Expression unify(ExpressionADJ e) {
        if (!(patternADJ.pattern instanceof PatternWithPredicate)) {
            return null;
        }
        Pattern base = ((PatternWithPredicate) patternADJ.pattern).getBasePattern();
        return unify(Adjunct.getPatternAdjunct(new PatternWithPredicate((Pattern) base.copy(new RebindingMap()),
                e.expr.copy(new RebindingMap()))));
    }

    /**
     * @param p Unified Pattern representing this expression context
     * @return The unification expression - from the to string
     */
    public Expression unify(/*@NotNull*/ PatternADJ p) {
        // Slots are allocated before unification so that the pattern variables have somewhere to
        // be bound.
        context.allocateSlots();
        Pattern u = patternADJ.unify(p, context);
        if (u != null) {
            // A failed when check gives null, the same result as a pattern that does not unify.
            if (!checkWhen()) {
                return null;
            }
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
        }
        return null;
    }

}
