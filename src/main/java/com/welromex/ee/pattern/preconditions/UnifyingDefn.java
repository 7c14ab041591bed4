package com.welromex.ee.pattern.preconditions;

import com.welromex.ee.expr.ExpressionADJ;
import com.welromex.ee.optim.RewriteContext;
import com.welromex.ee.pattern.Adjunct;
import com.welromex.ee.pattern.PatternADJ;

import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;
import net.sf.saxon.expr.parser.ExpressionTool;
import net.sf.saxon.expr.parser.ExpressionVisitor;
import net.sf.saxon.pattern.Pattern;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;

import org.xml.sax.Attributes;

/**
 * A definition of pattern optimization read from the configuration: a pattern (a pattern, or an
 * expression for a rewrite) with variables, an optional "when" condition on their bindings, and
 * what the subclass makes of a match. Its expressions are compiled in a context of their own, in
 * which each variable has a slot.
 */
public abstract class UnifyingDefn {

    protected final Configuration config;
    protected String exportName;
    protected String patternS;
    protected String toS;
    protected String whenS;
    public RewriteContext context;
    protected ExpressionVisitor ev;
    protected PatternADJ patternADJ;
    protected ExpressionADJ expressionADJ;
    protected ExpressionADJ toADJ;
    protected ExpressionADJ whenADJ;

    protected UnifyingDefn(Configuration config) {
        this.config = config;
    }

    protected UnifyingDefn(Configuration config, Attributes atts) {
        this(config);
    }

    public void setProperties(Attributes atts) throws XPathException {
        for (int i = 0; i < atts.getLength(); i++) {
            setProperty(atts.getLocalName(i), atts.getValue(i));
        }
    }

    public void setProperties(Map<String, String> props) throws XPathException {
        for (Map.Entry<String, String> prop : props.entrySet()) {
            setProperty(prop.getKey(), prop.getValue());
        }
    }

    public void setProperty(String name, String value) throws XPathException {
        if ("pattern".equals(name) && value.length() > 0) {
            patternS = value;
        } else if ("when".equals(name) && value.length() > 0) {
            whenS = value;
        }
    }

    protected void propertyError(String name, String value, Exception e) throws XPathException {
        throw new XPathException("Invalid value '" + value + "' of " + exportName + "/@" + name + ": " + e.getMessage());
    }

    /**
     * Compile the pattern, as a pattern or as an expression, and the condition
     */
    protected void init(boolean isPattern) throws XPathException {
        context = new RewriteContext(config);
        ev = ExpressionVisitor.make(context);
        if (isPattern) {
            Pattern p = Pattern.make(patternS, context, null);
            ExpressionTool.setDeepRetainedStaticContext(p, context.makeRetainedStaticContext());
            patternADJ = Adjunct.getPatternAdjunct(p);
        } else {
            expressionADJ = parse("pattern", patternS, ExpressionADJ.ci);
        }
        if (whenS != null) {
            whenADJ = parse("when", whenS, ExpressionADJ.ci);
        }
    }

    protected ExpressionADJ parse(String name, String text, ContextItemStaticInfo contextInfo) throws XPathException {
        try {
            Expression e = config.newExpressionParser("XP", false, 31).parse(text, 0, 0, context);
            ExpressionTool.setDeepRetainedStaticContext(e, context.makeRetainedStaticContext());
            return Adjunct.getExpressionAdjunct(e.typeCheck(ev, contextInfo));
        } catch (XPathException e) {
            throw new XPathException("Invalid " + exportName + "/@" + name + " {" + text + "}: " + e.getMessage(), e);
        }
    }

    /**
     * Unify the expression of the definition with another expression: none for a definition of a pattern
     *
     * @return what the definition makes of the match, or null if they do not unify
     */
    public Expression unify(ExpressionADJ p) {
        return null;
    }

    protected boolean checkWhen() {
        return checkWhen(context);
    }

    /**
     * Whether the condition holds for the bindings; true if there is none
     */
    protected boolean checkWhen(RewriteContext r) {
        if (whenADJ == null) {
            return true;
        }
        try {
            return whenADJ.interpolateVariables(r).effectiveBooleanValue(r.makeEarlyEvaluationContext());
        } catch (XPathException e) {
            return false;
        }
    }

    public void export(ExpressionPresenter out) throws XPathException {
        out.startElement(exportName);
        out.emitAttribute("pattern", patternS);
        out.emitAttribute("to", toS);
        out.emitAttribute("when", whenS);
        out.endElement();
    }

    public void write(XMLStreamWriter out) throws XMLStreamException {
        out.writeStartElement(exportName);
        writeAttributes(out);
        out.writeEndElement();
    }

    public void writeAttributes(XMLStreamWriter out) throws XMLStreamException {
        out.writeAttribute("pattern", patternS);
        if (whenS != null) {
            out.writeAttribute("when", whenS);
        }
    }
}
