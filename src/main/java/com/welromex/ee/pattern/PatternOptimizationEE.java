/*
 * Holds the pattern-optimization settings and the lists of precondition, rewrite and index
 * definitions, filled from configuration attributes and written back out. The static read methods
 * fetch the instance held by the configuration's default XSLT compiler info, so that instance must
 * be a PatternOptimizationEE or the cast fails. Each read method adds a definition to its list and
 * then switches the matching feature on. Several features use a Boolean that stays null until set,
 * so an explicitly configured value wins over the switch-on done when definitions are read.
 * forNodesOf derives a filtered copy used when optimizing predicates.
 */
package com.welromex.ee.pattern;

import com.welromex.ee.pattern.preconditions.ComparisonPredicateIndex;
import com.welromex.ee.pattern.preconditions.IndexDefn;
import com.welromex.ee.pattern.preconditions.PreconditionDefn;
import com.welromex.ee.pattern.preconditions.RewriteDefn;
import com.welromex.ee.pattern.preconditions.UnifyingDefn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import net.sf.saxon.Configuration;
import net.sf.saxon.pattern.Pattern;
import net.sf.saxon.pattern.PatternOptimization;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;

import org.xml.sax.Attributes;

public class PatternOptimizationEE extends PatternOptimization {
	/**
	 * Null means not configured; isOptimize treats null as false, and setOptimize fills in TRUE
	 * only while the field is still null.
	 */
	private Boolean optimize = null;
	private boolean ruleOptimization = false;
	private Boolean preconditions = null;
	private Boolean rewrites = null;
	private boolean ruleWhich = false;
	private Boolean indexRules = null;
	private boolean indexComparisonPredicates = false;
	private boolean useTokens = false;
	private boolean dita = false;
	private boolean dita2 = false;
	public String name = null;
	/**
	 * Minimum use counts read from precondition.minUses and index.minUses; the parsed integers get
	 * no range check.
	 */
	public int preconditionMinUses = 2;
	public int indexMinUses = ComparisonPredicateIndex.DEFAULT_MIN_RULES;
	/**
	 * Definition lists are public and are appended to by the read methods in the order the
	 * configuration supplies them; duplicates are kept.
	 */
	public List<PreconditionDefn> preconditionDefnList = new ArrayList<PreconditionDefn>();
	public List<RewriteDefn> rewriteDefnList = new ArrayList<RewriteDefn>();
	public List<IndexDefn> indexDefnList = new ArrayList<IndexDefn>();
	
	
	@Override
	public boolean isOptimize() {
		return optimize != null && optimize ;
	}
	/**
	 * Turns optimization on only when no explicit value was configured: after optimize="false",
	 * calling this leaves it false.
	 */
	public void setOptimize() {
		if (optimize == null) optimize = Boolean.TRUE;
	}
	
	public boolean isUseRuleOptimization() {
		return ruleOptimization;
	}
	public boolean isPreconditions() {
		return preconditions != null && preconditions;
	}
	/**
	 * As with setOptimize, preconditions="false" set earlier survives a later
	 * readPatternPrecondition, which still adds its definition to the list.
	 */
	public void setPreconditions() {
		if (preconditions==null) preconditions = Boolean.TRUE;
	}
	
	public boolean isUseWhichOfExpressions() {
		return ruleWhich;
	}
	public boolean isUseTokenization() {
		return useTokens;
	}
	public boolean isUseRewrites() {
		return rewrites != null && rewrites;
	}
	public void setRewrites() {
		if (rewrites == null) rewrites = Boolean.TRUE;
	}
	public boolean isUseIndexRules() {
		return indexRules != null && indexRules;
	}
	public void setIndexRules() {
		if (indexRules==null) indexRules=Boolean.TRUE;
	}
	public boolean isIndexComparisonPredicates() {
		return indexComparisonPredicates;
	}
	public boolean isDITA() {
		return dita;
	}
	public boolean isDITA2() {
		return dita2;
	}
	
	/**
	 * Applies each attribute of the patternOptimization element as a property, then turns
	 * optimization on unless it was explicitly set to false.
	 */
	public static void readPatternOptimization(Configuration c, Attributes a) throws XPathException {
		PatternOptimizationEE p = (PatternOptimizationEE)c.getDefaultXsltCompilerInfo().getPatternOptimization();
		for( int i = 0; i < a.getLength(); i++ ) {
			String name = a.getLocalName(i);
			String value = a.getValue(i);
			// Attributes with an empty value or any namespace URI are skipped, so only unqualified
			// attributes with a value count.
			if( value.length() != 0 && a.getURI(i).isEmpty() ) {
				try {
					p.setConfigurationProperty(name, value);
				} catch( IllegalArgumentException e ) {
					// Rethrown as XPathException naming the attribute and value; for example
					// rules='yes' reports patternOptimization/@rules, the value 'yes' and the
					// boolean message.
					throw new XPathException("Invalid configuration property patternOptimization/@" +	name +
						". Supplied value '" + value + "'. " + e.getMessage());
				}
			}
		}
		p.setOptimize();
		// With dita2 on, adds a built-in index definition for the default mode. Patterns of the
		// form *[contains(@class,$s)], where $s is a string starting and ending with a space, are
		// indexed by the tokens of @class against $s with its surrounding whitespace removed.
		if (p.isDITA2()) {
			Map<String, String> ditaPattern = new HashMap<String, String>();
			ditaPattern.put("pattern", "*[contains(@class,$s)]");
			ditaPattern.put("when", "$s[. instance of xs:string and starts-with(.,' ') and ends-with(.,' ')]");
			ditaPattern.put("index.expr", "tokenize(@class)");
			ditaPattern.put("index.value", "replace($s,'^\\s+|\\s+$','')");
			ditaPattern.put("mode","#default");
			readPatternIndex( c, ditaPattern);		
		}
		// TODO: Make helper class with constants for "tokenize(@class)" etc.
	}
	
	/**
	 * The precondition definition is built first, so an XPathException from it leaves the
	 * preconditions flag as it was.
	 */
	public static void readPatternPrecondition(Configuration config, Attributes attr) throws XPathException {
		PatternOptimizationEE p = (PatternOptimizationEE)config.getDefaultXsltCompilerInfo().getPatternOptimization();
		p.makePreconditionDefn( config, attr);
		p.setPreconditions();
	}
	
	public static void readPatternRewrite(Configuration config, Attributes attr) throws XPathException {
		PatternOptimizationEE p = (PatternOptimizationEE)config.getDefaultXsltCompilerInfo().getPatternOptimization();
		p.makeRewriteDefn( config, attr);
		p.setRewrites();
	}
	
	public static void readPatternIndex(Configuration config, Attributes attr) throws XPathException {
		PatternOptimizationEE p = (PatternOptimizationEE)config.getDefaultXsltCompilerInfo().getPatternOptimization();
		p.makeIndexDefn( config, attr);
		p.setIndexRules();
	}
	
	/**
	 * Same as the attribute form but takes property names and values from a map; the built-in
	 * dita2 definition comes in this way.
	 */
	public static void readPatternIndex(Configuration config, Map<String,String> dict) throws XPathException {
		PatternOptimizationEE p = (PatternOptimizationEE)config.getDefaultXsltCompilerInfo().getPatternOptimization();
		p.makeIndexDefn( config, dict);
		p.setIndexRules();
	}
	
	private void makeRewriteDefn(Configuration config, Attributes atts) throws XPathException {
		RewriteDefn p = new RewriteDefn( config, atts);
		rewriteDefnList.add( p);
	}
	private void makeIndexDefn(Configuration config, Attributes atts) throws XPathException {
		IndexDefn p = new IndexDefn( config, atts);
		indexDefnList.add( p);
	}
	private void makeIndexDefn(Configuration config, Map<String, String> props) throws XPathException {
		IndexDefn p = new IndexDefn( config, props);
		indexDefnList.add( p);
	}

	/**
	 * Settings that hold only those of these precondition definitions whose pattern holds for
	 * the nodes that a pattern matches
	 */
	public PatternOptimizationEE forNodesOf(Pattern p) {
		// The new instance starts with default flags and empty rewrite and index lists; only the
		// filtered precondition definitions are carried over.
		PatternOptimizationEE o = new PatternOptimizationEE();
		for (PreconditionDefn d : preconditionDefnList) {
			if (d.holdsFor(p)) {
				o.preconditionDefnList.add(d);
			}
		}
		return o;
	}

	private void makePreconditionDefn(Configuration config, Attributes atts)  throws XPathException {
		PreconditionDefn p = new PreconditionDefn( config, atts);
		preconditionDefnList.add( p);
	}

	/**
	 * Set a pattern optimization property. Empty values and unrecognised names are ignored.
	 *
	 * @param name  The property name
	 * @param value The property value. For a boolean property, use the strings "true" or "false".
	 * @throws IllegalArgumentException if the value is not a value that the property recognizes.
	 */
	public void setConfigurationProperty(String name, String value)
	throws IllegalArgumentException {

		// An empty value leaves every property unchanged, and a name matched by no branch below is
		// ignored without error.
		if (value.length() > 0) {

			if ("name".equals(name)) {
				this.name = value;
			} else 	if ("dita".equals(name)) {
				// Boolean values must be exactly true or false; checkBoolean throws otherwise.
				dita = checkBoolean(value);
			} else 	if ("dita2".equals(name)) {
				dita2 = checkBoolean(value);
			} else 	if ("preconditions".equals(name)) {
				preconditions = checkBoolean(value);
			} else 	if ("optimize".equals(name)) {
				optimize = checkBoolean(value);
			} else 	if ("rules".equals(name)) {
				ruleOptimization = checkBoolean(value);
			} else 	if ("index.rules".equals(name)) {
				indexRules = checkBoolean(value);
			} else 	if ("index.comparison.predicates".equals(name)) {
				indexComparisonPredicates = checkBoolean(value);
			} else 	if ("which".equals(name)) {
				ruleWhich = checkBoolean(value);
			} else 	if ("rewrites".equals(name)) {
				rewrites = checkBoolean(value);
			} else 	if ("token".equals(name)) {
				useTokens = checkBoolean(value);
			} else if ("precondition.minUses".equals(name)) {
				try {
					// A non-numeric value such as '2x' becomes an IllegalArgumentException
					// carrying the NumberFormatException as its cause.
					preconditionMinUses = Integer.parseInt(value);
				} catch (NumberFormatException err) {
					throw new IllegalArgumentException(
						"Non-integer for minimum precondition uses", err);
				}
			} else if ("index.minUses".equals(name)) {
				try {
					indexMinUses = Integer.parseInt(value);
				} catch (NumberFormatException err) {
					throw new IllegalArgumentException(
						"Non-integer for minimum index uses", err);
				}
			}
		}
	}
	/**
	 * Case-sensitive: 'TRUE' or ' true' is rejected with IllegalArgumentException.
	 */
	public boolean checkBoolean(String value) throws IllegalArgumentException {
		if (value.equals("true")) {
			return true;
		}
		if (value.equals("false")) {
			return false;
		}
		throw new IllegalArgumentException("Value '" + value + "' not 'true'|'false' for boolean");
	}
	
	/**
	 * Emits the three definition lists through the ExpressionPresenter in a fixed order:
	 * preconditions, then rewrites, then indexes.
	 */
	public void export( ExpressionPresenter out) throws XPathException {
		exportDefnList( out, "preconditionDefns", preconditionDefnList);
		exportDefnList( out, "rewriteDefns", rewriteDefnList);
		exportDefnList( out, "indexDefns", indexDefnList);
	}
	private void exportDefnList(ExpressionPresenter out, String name,
			@SuppressWarnings("rawtypes") List l ) throws XPathException {
		// A null or empty list produces no element at all; each entry must be a UnifyingDefn or
		// the cast throws ClassCastException.
		if( l!= null && l.size() > 0) {
			out.startElement( name);
			for( Object u : l ) {
				((UnifyingDefn)u).export( out);
			}
			out.endElement();
		}
	}
	
	/**
	 * Writes a patternOptEE element whose index and preconditions attributes come from the
	 * getters, so an unset flag is written as false. The non-empty definition lists follow.
	 */
	@Override
	public void write( XMLStreamWriter out ) {
		try {
			out.writeStartElement( "patternOptEE" );
			if( name != null)
				out.writeAttribute( "name", name);
			out.writeAttribute( "index", "" + isUseIndexRules());
			out.writeAttribute( "preconditions", "" + isPreconditions());
			writeDefnList( out, "preconditionDefns", preconditionDefnList);
			writeDefnList( out, "rewriteDefns", rewriteDefnList);
			writeDefnList( out, "indexDefns", indexDefnList);
			out.writeEndElement();
		} catch ( XMLStreamException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Wraps a list's entries in an element named after the list and skips empty lists; the
	 * two-argument overload below writes the entries themselves.
	 */
	private void writeDefnList(XMLStreamWriter out, String name, @SuppressWarnings("rawtypes") List l) throws XMLStreamException {
		if( l!= null && l.size() > 0) {
			out.writeStartElement( name);
			writeDefnList(	out, l);
			out.writeEndElement();
		}
	}
	private void writeDefnList(XMLStreamWriter out, @SuppressWarnings("rawtypes") List l) throws XMLStreamException {
		for( Object u : l ) {
			((UnifyingDefn)u).write( out);
		}
	}

}
