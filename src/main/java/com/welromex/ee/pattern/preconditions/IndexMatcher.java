package com.welromex.ee.pattern.preconditions;

import java.util.Iterator;
import java.util.Map;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.sort.AtomicMatchKey;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.Rule;
import net.sf.saxon.trans.SimpleMode;
import net.sf.saxon.trans.UncheckedXPathException;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.ObjectValue;

/**
 * Iterates over the rules whose indexed value matches the current item. Call prepareEval before
 * next().
 */
public class IndexMatcher extends  Matcher implements SequenceIterator {

    ComparisonPredicateIndex comparisonPredicateIndex;

    private Item item;
    private XPathContext context;
    private Iterator<ComparisonPredicateIndex.IndexBase> bases;

    private Iterator<Map.Entry<ComparisonPredicateIndex.IndexBase,ComparisonPredicateIndex.RuleIndex>>basesEntries;

    private SequenceIterator si;
    private Item sitem;
    private Iterator<ComparisonPredicateIndex.RuleCase> ruleCaseIterator;
    private ComparisonPredicateIndex.RuleIndex ruleIndex = null;

     public IndexMatcher( ComparisonPredicateIndex comparisonPredicateIndex, SimpleMode mode) {
         super(mode);
         this.comparisonPredicateIndex = comparisonPredicateIndex;
    }

    public IndexMatcher( RealPreconditions p, SimpleMode mode) {
        super( p, mode );
    }
    public void prepareEval(Item item, XPathContext context) throws XPathException {
        this.item = item;
        this.context = context;
        initSearchIteration();
    }

    private void initSearchIteration() {
        ruleCaseIterator = null;
        si = null;
        ruleIndex = null;

        bases = comparisonPredicateIndex.indicies.keySet().iterator();
    }

    /**
     * Works in three stages, each resumed on the next call. First it returns the remaining cases
     * for the current key, filtered by matches(). Then it reads further values of the current
     * index's expression; only the first atom of each value becomes a key. Finally it moves to the
     * next index base. A base whose pattern rejects the item yields null values and is skipped,
     * and null is returned once all bases are used. An error in evaluating a base or a rule's case
     * is thrown unchecked.
     */
    public ObjectValue<Rule> next() {

       try {

        if (ruleCaseIterator != null && ruleCaseIterator.hasNext())
            while (ruleCaseIterator.hasNext()) {
                ComparisonPredicateIndex.RuleCase rc = ruleCaseIterator.next();
                if( rc.matches( item, context )) return rc.rule;
            }

        if (si != null && ruleIndex != null)
            while ((sitem = si.next()) != null) {
                AtomicMatchKey amk = sitem.atomize().head().asMapKey();
                ruleCaseIterator = ruleIndex.iterator(amk);
                if (ruleCaseIterator != null) return next();
            }

        boolean useEntries = false;

        if( useEntries || !bases.hasNext()) return null;
        ComparisonPredicateIndex.IndexBase indexBase = bases.next();

        ruleIndex = comparisonPredicateIndex.indicies.get(indexBase);
        si = indexBase.eval(item, context);
        return next();
       } catch (XPathException e) {
           throw new UncheckedXPathException(e);
       }
    }


    public void close() {
    }

    /**
     * The copy starts unprepared, so prepareEval must be called on it again.
     */
    public SequenceIterator getAnother() throws XPathException {
        return new IndexMatcher( comparisonPredicateIndex, mode );
    }

    public int getProperties() {
        return 0;
    }
}
