/*
 * Defines an index rule made of a pattern plus index.expr and index.value expressions, read from
 * attributes or a property map. Each constructor sets properties first and then calls init, which
 * rejects missing strings and parses both expressions. unifyIndex unifies a given pattern with the
 * defined one. For each binding that passes checkWhen it substitutes the bindings into both
 * expressions, type-checks them and collects the pairs. It returns null when unification gives no
 * binding set.
 */
package com.welromex.ee.pattern.preconditions;

import com.welromex.ee.expr.ExpressionADJ;
import com.welromex.ee.optim.RewriteContext;
import com.welromex.ee.pattern.PatternADJ;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;

import org.xml.sax.Attributes;

public class IndexDefn extends UnifyingDefn  {

    protected String exprS;
    public ExpressionADJ indexExprADJ;

    protected String valueS;
    public ExpressionADJ indexValueADJ;

    public IndexDefn( Configuration config, Attributes atts) throws XPathException  {
        super(config,atts);
        exportName = "index";
        setProperties(atts);
        init();
    }

    public IndexDefn( Configuration config, Map<String, String> props) throws XPathException {
        super(config);
        exportName = "index";
        setProperties(props);
        init();
    }

    /**
     * All three strings must be present before super.init runs; otherwise an XPathException names
     * the required attributes.
     */
    public void init() throws XPathException {
        if( patternS==null || exprS == null || valueS == null )
            throw new XPathException( exportName + " must have @pattern,@index.expr,@index.value attributes");
        super.init(true);

        indexExprADJ = parse("index.expr", exprS, ExpressionADJ.ci);
        indexValueADJ = parse("index.value", valueS, ExpressionADJ.ci);
    }

    @Override
    public void setProperty(String name, String value) throws XPathException {
        super.setProperty(name,value);

        // Empty values are ignored, so an earlier value stays. An IllegalArgumentException is
        // reported through propertyError.
        try {
            if ("index.expr".equals(name) && value.length() > 0) {
                exprS = value;
            }

            if ("index.value".equals(name) && value.length() > 0) {
                valueS = value;
            }
        } catch (IllegalArgumentException e) {
                  propertyError(name, value, e);
        }
    }


    /**
     * Pairs an expression bound for one unification with the value it is indexed under.
     */
    public static class Indexation {
        public Expression expr;
        public Expression value;
        public Indexation(Expression expr,Expression value) {
            this.expr = expr;
            this.value = value;
        }
    }

    public Set<Indexation> unifyIndex( PatternADJ p ) {
        Set<Indexation> result = new HashSet<Indexation>();
        context.allocateSlots();

        Set<RewriteContext>rc = p.unifyingBindings( patternADJ, context );
        if( rc!=null ) {

            for (RewriteContext r : rc) {
                if( checkWhen(r) ) {

                    Expression boundExpr = indexExprADJ.interpolateVariables(r);
                    Expression boundValue = indexValueADJ.interpolateVariables(r);

                    // A type-check error is only printed, and the pair is still added, unchecked
                    // if the first check failed.
                    try {
                        boundExpr = boundExpr.typeCheck(ev,ExpressionADJ.ci);
                        boundValue = boundValue.typeCheck(ev,ExpressionADJ.ci);
                    } catch (XPathException e) {
                        e.printStackTrace();
                    }

                    // Indexation does not override equals or hashCode, so the set keeps every
                    // pair, even identical ones.
                    result.add(new Indexation(boundExpr,boundValue));
                }
            }
            return result;
        } else return null;
    }


    @Override
    public void export(ExpressionPresenter out ) throws XPathException {
        out.startElement(exportName);
        if( patternADJ != null )
            patternADJ.export(out);
        indexExprADJ.export(out);
        indexValueADJ.export(out);
        out.endElement();
    }

    @Override
    public void writeAttributes( XMLStreamWriter out ) throws XMLStreamException {
        super.writeAttributes( out );
        // Writes the raw strings, mirroring the names read by setProperty.
        out.writeAttribute("index.expr",exprS);
        out.writeAttribute("index.value",valueS);
    }

}
