/*
 * Groups template rules whose predicate tests equality against literal values, so that the
 * candidate rules for an item can be found by key lookup instead of testing each pattern in turn.
 * add() uses maybeIndexable to split a rule's predicate into an IndexBase and a literal operand.
 * The IndexBase holds the base pattern, the operand evaluated on the item and the comparer, and
 * the literal's atoms become keys. Rules with equal IndexBases share one RuleIndex. optimize()
 * must run after all add() calls: it builds each key-to-RuleCase map and drops indexes with too
 * few values. IndexMatcher then walks the indicies map to find rules for an item.
 */
package com.welromex.ee.pattern.preconditions;

import com.welromex.ee.expr.AxisExpressionADJ;
import com.welromex.ee.expr.ExpressionADJ;
import com.welromex.ee.pattern.Adjunct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.saxon.expr.ComparisonExpression;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.GeneralComparison;
import net.sf.saxon.expr.Literal;
import net.sf.saxon.expr.StringLiteral;
import net.sf.saxon.expr.SystemFunctionCall;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.Token;
import net.sf.saxon.expr.sort.AtomicComparer;
import net.sf.saxon.expr.sort.AtomicMatchKey;
import net.sf.saxon.expr.sort.CodepointCollatingComparer;
import net.sf.saxon.functions.Contains;
import net.sf.saxon.functions.SystemFunction;
import net.sf.saxon.om.AxisInfo;
import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.pattern.AncestorQualifiedPattern;
import net.sf.saxon.pattern.Pattern;
import net.sf.saxon.pattern.PatternWithPredicate;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.Rule;
import net.sf.saxon.trans.SimpleMode;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.ManualIterator;
import net.sf.saxon.tree.iter.UnfailingIterator;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.ObjectValue;

public class ComparisonPredicateIndex {

 	/**
 	 * This is the number of indexed values, not distinct rules, that an index base needs to
 	 * survive optimize(). A single rule with a six-item literal already reaches it.
 	 */
 	public static int DEFAULT_MIN_RULES = 6;

    private boolean dita = false;
    private int minRules = DEFAULT_MIN_RULES;

	/**
	 * IndexBase.hashCode is a constant, so every key lands in one bucket and lookups fall back to
	 * equals across all bases. optimize() replaces the whole map.
	 */
	public Map<IndexBase, RuleIndex> indicies;

    /**
     * Each call yields a new matcher with its own iteration state over the same shared indicies
     * map.
     */
    public IndexMatcher makeRuleSearchState(SimpleMode mode) {
        return new IndexMatcher( this, mode );
    }

	public void setDita(boolean dita) {
		this.dita = dita;
	}

	public void setMinRules(int minRules) {
		this.minRules = minRules;
	}

	/**
	 * An ancestor-qualified rule keeps its upper-pattern check in the case, because the index
	 * covers only its base pattern's predicate.
	 */
	private RuleCase makeRuleCase( Rule rule ) {
        Pattern p = rule.getPattern();
        if( p instanceof AncestorQualifiedPattern ) {

            return new AncestorQualifiedRuleCase(rule);
        } else {
            return new RuleCase(rule);
        }
    }

    /**
     * Writes one indexSet per base, holding its description followed by its rule cases. Only cases
     * built by optimize() appear.
     */
    public void explain( ExpressionPresenter out ) throws XPathException {
        out.startElement("comparisonPredicateIndexes");
        for( IndexBase ib : indicies.keySet()) {
            out.startElement("indexSet");
            ib.explain(out);

            indicies.get(ib).explain(out);

            out.endElement();
        }
        out.endElement();
    }

    /**
     * The result equals the map size, or 0 when the map is null.
     */
    public int size() {
        return ( indicies!=null && indicies.size() > 0 ? indicies.size() : 0 );
    }

	/**
	 * Holds one rule filed under one key. matches() is true here, since the key hit and the
	 * base-pattern test in IndexBasePP.eval are all a plain case needs.
	 */
	public class RuleCase {

		/**
		 * The rule is wrapped as an ObjectValue so that IndexMatcher.next can hand it back as an
		 * item.
		 */
		public ObjectValue<Rule>rule;

        public RuleCase( Rule rule ) {
            this.rule = new ObjectValue<Rule>(rule);
        }

        public boolean matches( Item item, XPathContext context) throws XPathException  { return true; }

        public void explain( ExpressionPresenter out) throws XPathException {
            out.startElement("ruleCase");
            rule.getObject().export(out, false);
            out.endElement();
        }
    }

    /**
     * Rechecks, for each item, the upper pattern and axis that the index could not cover.
     */
    public class AncestorQualifiedRuleCase extends RuleCase {
        public Pattern upperPattern;
        public int upwardsAxis;

        public AncestorQualifiedRuleCase(Rule rule) {
            super(rule);
            AncestorQualifiedPattern aqp = (AncestorQualifiedPattern) rule.getPattern();
            upperPattern = aqp.getUpperPattern();
            upwardsAxis = aqp.getUpwardsAxis();
        }

        @Override
        public void explain( ExpressionPresenter out) throws XPathException {
            out.startElement("ancestorQualifiedRuleCase");
            out.emitAttribute("axis", Integer.toString(upwardsAxis) );
            upperPattern.export(out);

            rule.getObject().export(out, false);
            out.endElement();
        }

        @Override
        public boolean matches( Item item, XPathContext context) throws XPathException  {
            // Non-node items never match. No anchor is passed to the upper-pattern walk.
            return super.matches(item,context) &&
                item instanceof NodeInfo && matchesUpperPattern((NodeInfo)item, null, context);
        }

        /**
         * ANCESTOR starts from the parent and ANCESTOR_OR_SELF from the node itself; both stop
         * true at the first node the upper pattern accepts, and false on reaching the anchor or
         * running past the root. PARENT tests only the parent, and a parentless node fails. Any
         * other axis throws.
         */
        private boolean matchesUpperPattern(NodeInfo node, NodeInfo anchor, XPathContext context) throws XPathException {
            switch( upwardsAxis) {

                case AxisInfo.ANCESTOR: {
                    for( NodeInfo anc = node.getParent(); anc!=null; anc = anc.getParent() ) {
                        if( upperPattern.matchesBeneathAnchor(anc,anchor,context) ) {
                            return true;
                        } else if( anc.isSameNodeInfo(anchor)) {
                            return false;
                        }
                    }
                    break;
                }

                case AxisInfo.ANCESTOR_OR_SELF: {
                    for( NodeInfo anc = node; anc!=null; anc = anc.getParent() ) {
                        if( upperPattern.matchesBeneathAnchor(anc,anchor,context) ) {
                            return true;
                        } else if( anc.isSameNodeInfo(anchor)) {
                            return false;
                        }
                    }
                    break;
                }
                case AxisInfo.PARENT: {
                    NodeInfo par = node.getParent();
                    return par != null && upperPattern.matchesBeneathAnchor(par, anchor, context);
                }
                default: {
                    throw new XPathException( "Unsupported axis " + AxisInfo.axisName[upwardsAxis] + " in pattern");
                }
            }
            return false;
        }


    }

	/**
	 * Has two phases: add() collects value/rule pairs, then optimize() groups them by key into
	 * ruleCases, which iterator() reads.
	 */
	public class RuleIndex {
		private List<ComparisonPredicateIndex.ValueObject<Rule>> valueObjects = new ArrayList<ComparisonPredicateIndex.ValueObject<Rule>>();
        /**
         * One key can list several cases in add order. For example, two rules both comparing with
         * 'x' share one list.
         */
        private Map<AtomicMatchKey, List<RuleCase>> ruleCases = new HashMap<AtomicMatchKey, List<RuleCase>>();

		public void add(ComparisonPredicateIndex.ValueObject<Rule> vo) {
			valueObjects.add(vo);
		}

		/**
		 * Returns null, not an empty iterator, for an unknown key. IndexMatcher tests for that
		 * null.
		 */
		Iterator<RuleCase> iterator(AtomicMatchKey amk) {
			List<RuleCase> rules = ruleCases.get(amk);
			return  rules!=null ? rules.iterator() : null;
		}

        /**
         * Below the threshold nothing is built, so size() stays 0 and
         * ComparisonPredicateIndex.optimize() discards this index.
         */
        public void optimize( int minRules) {
            if( valueObjects.size() >= minRules ) {
                for (ComparisonPredicateIndex.ValueObject<Rule> vo:valueObjects) {
                    List<RuleCase> ruleCases = this.ruleCases.get(vo.index);
                    if( ruleCases==null ) {
                        ruleCases = new ArrayList<RuleCase>();
                        this.ruleCases.put( vo.index, ruleCases);
                    }
                    Rule r = vo.value.getObject();
                    ruleCases.add(makeRuleCase( r ));
                }
            }
        }

        public void explain( ExpressionPresenter out ) throws XPathException {
            out.startElement("ruleIndex");
            for( AtomicMatchKey atomicMatchKey : ruleCases.keySet() ) {
                out.startElement("ruleCases");
                // Each key is shown by its atomic string value.
                out.emitAttribute("key", atomicMatchKey.asAtomic().getStringValue() );
                for( RuleCase rc : ruleCases.get(atomicMatchKey) ) {
                    rc.explain(out);
                }
                out.endElement();
            }
            out.endElement();
        }

        public int size() {
            return ruleCases.size();
        }
    }

    /**
     * Keeps only the indexes that gained cases. With minRules 6, a base holding four values is
     * left out of the new map.
     */
    public void optimize() {
       Map<IndexBase, RuleIndex> fullIndicies = new HashMap<IndexBase, RuleIndex>();

        for( IndexBase ib : indicies.keySet()) {
            RuleIndex ri = indicies.get(ib);
            ri.optimize( minRules );
            if( ri.size() > 0 ) fullIndicies.put( ib, ri);
        }

        indicies = fullIndicies;
    }

/**
 * Identifies rules that can share one lookup. hashCode is constant, so subclasses need only define
 * equals for the HashMap to stay consistent.
 */
public abstract class IndexBase {
	public Pattern basePattern;
	public Expression comparisonLHS;
    public AtomicComparer comparer;

 		@Override
 		public abstract boolean equals(Object other);

 		@Override
		public int hashCode() {
			return 1;
		}

		/**
		 * Subclasses return null when the item does not qualify for this base.
		 */
		abstract public SequenceIterator eval(Item item, XPathContext context) throws XPathException;

		/**
		 * Evaluates comparisonLHS with the item as context item, in a minor context, so the
		 * caller's focus is left unchanged.
		 */
		public SequenceIterator makeIterator( Item item, XPathContext context ) throws XPathException {
			XPathContext c2 = context.newMinorContext();
			ManualIterator si = new ManualIterator(item);
			c2.setCurrentIterator(si);
			return comparisonLHS.iterate(c2);
		}

        public void explain( ExpressionPresenter out) throws XPathException {
            out.startElement("indexBase");
            out.emitAttribute("comp", comparer.toString());
            basePattern.export(out);
            comparisonLHS.export(out);
            out.endElement();
        }
    }

	/**
	 * Two bases are equal when their pattern, their operand expression and their comparer's
	 * collation URI match. Other comparer settings are not compared.
	 */
	private class IndexBasePP extends IndexBase {

        IndexBasePP( Pattern base, Expression lhs, AtomicComparer comparer) {
			this.basePattern = base;
			this.comparisonLHS = lhs;
			this.comparer = comparer;
		}

		@Override
		public boolean equals(Object other) {

			if( other instanceof  IndexBasePP ) {
				IndexBasePP ib = (IndexBasePP) other;
				return basePattern.equals(ib.basePattern) &&
						comparisonLHS.equals(ib.comparisonLHS) &&
						comparer.getCollator().getCollationURI().equals( ib.comparer.getCollator().getCollationURI());
			} else return false;
		}

		@Override
		public SequenceIterator eval(Item item, XPathContext context) throws XPathException {
			// The operand is evaluated only for items the base pattern accepts.
			if( basePattern.matches( item, context )) {
                return makeIterator(item, context);
			} else return null;
		}
	}

	/**
	 * Pairs a base with the expression whose values become keys; add() uses it only when that
	 * expression is a Literal.
	 */
	private class IndexAndRHS {
		public IndexBase ib;
		public Expression values;

		public IndexAndRHS( IndexBase ib, Expression values ) {
			this.ib = ib;
			this.values = values;
		}
	}

	/**
	 * The key goes through asMapKey so that equal atomic values give equal HashMap keys.
	 */
	public class ValueObject<R> {
		public AtomicMatchKey index;
		public ObjectValue<R> value;

		ValueObject( AtomicValue index,R value ) {
			this.index = index.asMapKey();
			this.value = new ObjectValue<R>(value);
		}
	}

	private IndexAndRHS maybeIndexable( Rule rule ) {

		Pattern p =  rule.getPattern();

		if( dita ) {
			if( p instanceof  PatternWithPredicate ) {
				return maybeDITAIndexable((PatternWithPredicate)p);
			} else if( p instanceof  AncestorQualifiedPattern ) {
				return maybeDITAIndexable((AncestorQualifiedPattern)p);
			}
		}

		if( p instanceof  PatternWithPredicate ) {
			return maybeIndexable((PatternWithPredicate)p);
		} else if( p instanceof  AncestorQualifiedPattern ) {
			return maybeIndexable((AncestorQualifiedPattern)p);
		} else return null;
	}

	private IndexAndRHS maybeIndexable(PatternWithPredicate p) {
		Expression pred = p.getPredicate();
        if( pred instanceof ComparisonExpression ) {
			ComparisonExpression ce = (ComparisonExpression)p.getPredicate();
			if( ce.getSingletonOperator() == Token.FEQ ) {
                if( ce instanceof GeneralComparison &&  ((GeneralComparison) ce).getComparisonCardinality() == 1 ) {
                    return new IndexAndRHS( new IndexBasePP( p.getBasePattern(), ce.getRhsExpression(), ce.getAtomicComparer()), ce.getLhsExpression());
                } else
    			    return new IndexAndRHS( new IndexBasePP( p.getBasePattern(), ce.getLhsExpression(), ce.getAtomicComparer()), ce.getRhsExpression());
			}
        }
		return null;
	}

	/**
	 * Only the base pattern's predicate is indexed. The upper part is checked later by
	 * AncestorQualifiedRuleCase.
	 */
	public IndexAndRHS maybeIndexable(AncestorQualifiedPattern p) {
		if(p.getBasePattern() instanceof PatternWithPredicate ) {
			return maybeIndexable((PatternWithPredicate) p.getBasePattern() );
		} else return null;
	}

	/**
	 * This is the attribute name class, with empty prefix and namespace. whitespaceRegex is the
	 * separator passed to tokenize.
	 */
	static StructuredQName classQName = new StructuredQName("","","class");
	static StringLiteral whitespaceRegex = new StringLiteral("\\s+");

	public IndexAndRHS maybeDITAIndexable(PatternWithPredicate p) {
		Expression pred = p.getPredicate();
		if( pred instanceof SystemFunctionCall ) {
			SystemFunctionCall sfc = (SystemFunctionCall)pred;
			if(sfc.isCallOn(Contains.class)) {
				Expression lhs = sfc.getArg(0);
				ExpressionADJ adj = Adjunct.getExpressionAdjunct( lhs );
				ExpressionADJ imp = adj.important();
				if( imp instanceof  AxisExpressionADJ && ((AxisExpressionADJ)imp).getAxis() == AxisInfo.ATTRIBUTE &&
						((AxisExpressionADJ)imp).getNodeTest().getMatchingNodeName().equals(classQName) ) {
					Expression rhs = sfc.getArg(1);
					if( rhs instanceof StringLiteral ) {
						String v  = ((StringLiteral) rhs).getStringValue();
						// The literal must begin and end with a space. Without these padding
						// spaces, contains could also match inside a longer token, so such
						// literals are not indexed.
						if( v.startsWith(" ") && v.endsWith(" ")) {
							// Strips leading and trailing whitespace and keeps any inner spaces.
							StringLiteral sl = new StringLiteral(v.replaceAll("^\\s+|\\s++$", ""));
							Expression expr = SystemFunction.makeCall("tokenize", sfc.getRetainedStaticContext(), lhs, whitespaceRegex);
							return new IndexAndRHS( new IndexBasePP( p.getBasePattern(), expr, CodepointCollatingComparer.getInstance()), sl);
						}
					}
				}
			}
		}
		return null;
	}

	public IndexAndRHS maybeDITAIndexable(AncestorQualifiedPattern p) {
		if(p.getBasePattern() instanceof PatternWithPredicate ) {
			return maybeDITAIndexable((PatternWithPredicate) p.getBasePattern() );
		} else return null;
	}

	public ComparisonPredicateIndex() {
		indicies = new HashMap<IndexBase, RuleIndex>();
	}

	/**
	 * Rules that fit no index, or whose values operand is not a Literal, are ignored. The literal
	 * holds atomic items, and a sequence literal adds one entry per item, so ('a','b') files the
	 * rule under both keys.
	 */
	public void add(Rule r) {

		IndexAndRHS iv = maybeIndexable(r);

		if( iv != null && iv.values instanceof Literal ) {

			IndexBase base = iv.ib;

			// Equal bases are found through equals, so rules with the same pattern, operand and
			// collation merge into one RuleIndex.
			RuleIndex expressions =  indicies.get(base);
			if( expressions == null ) {
				expressions = new RuleIndex();
				indicies.put( base, expressions );
			}

			GroundedValue gv = ((Literal) iv.values).getValue();
			UnfailingIterator iter = gv.iterate();

			Item item;

			while( ( item = iter.next()) != null )  {
				expressions.add(new ValueObject<Rule>( (AtomicValue) item , r) );
            }
		}
	}

}
