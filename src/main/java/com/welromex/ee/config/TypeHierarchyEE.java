package com.welromex.ee.config;

import com.welromex.ee.validate.SchemaElementTest;
import com.welromex.functions.hof.TypeHierarchyPE;

import java.util.Optional;

import net.sf.saxon.Configuration;
import net.sf.saxon.pattern.DocumentNodeTest;
import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.type.AnyFunctionType;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.MissingComponentException;
import net.sf.saxon.type.SchemaDeclaration;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.z.IntIterator;
import net.sf.saxon.z.IntSet;

/**
 * Type hierarchy for the Saxon EE configuration. It extends the PE type hierarchy by taking
 * schema element declarations and their nillability into account when comparing content types.
 */

public class TypeHierarchyEE extends TypeHierarchyPE {

    public TypeHierarchyEE(Configuration config) {
        super(config);
    }

    @Override
    public ItemType getGenericFunctionItemType() {
        return AnyFunctionType.getInstance();
    }

    /**
     * Determine the relationship of one content type to another.
     * @param t1 the first type
     * @param t2 the second type
     * @param on1 If set, the set of node names that t1 can match; used to refine the content type
     *            and nillability when t2 is a SchemaElementTest.
     * @param on2 If set, the set of node names that t2 can match; used to refine the content type
     *            and nillability when t1 is a SchemaElementTest.
     * @return the relationship of the two item types
     */
    @Override
    protected int computeContentRelationship(final ItemType t1, final ItemType t2, Optional<IntSet> on1, Optional<IntSet> on2) {
        int contentRelationship = DISJOINT;
        boolean nillable1 = true;
        boolean nillable2 = true;
        // For document nodes only their element tests are compared. A document test against any
        // other node test gives 2, and 1 the other way round.
        if (t1 instanceof DocumentNodeTest) {
            if (t2 instanceof DocumentNodeTest) {
                contentRelationship = relationship(((DocumentNodeTest)t1).getElementTest(),
                        ((DocumentNodeTest)t2).getElementTest());
            } else {
                contentRelationship = SUBSUMED_BY;
            }
        } else if (t2 instanceof DocumentNodeTest) {
            contentRelationship = 1;
        } else {
            // t1 and t2 are guaranteed both to be NodeTests
            SchemaType s1 = ((NodeTest)t1).getContentType();
            SchemaType s2 = ((NodeTest)t2).getContentType();
            try {
                // If t2 can match exactly one element name, t1's content type is replaced by the
                // declared type of that name, so the comparison uses the declaration t2 would
                // actually match. A one-element set always yields a name, so the -1 fallback is
                // not reached.
                if (t1 instanceof SchemaElementTest && on2.isPresent() && on2.get().size() == 1) {
                    IntIterator ii2 = on2.get().iterator();
                    int name2 = ii2.hasNext() ? ii2.next() : -1;
                    SchemaDeclaration decl2 = config.getElementDeclaration(name2);
                    if (decl2 != null) {
                        s1 = decl2.getType();
                    }
                }
            } catch (MissingComponentException e) {
                // A declaration whose type cannot be resolved gives 3 straight away, and
                // nillability is not compared.
                return 3;
            }
            try {
                if (t2 instanceof SchemaElementTest && on1.isPresent() && on1.get().size() == 1) {
                    IntIterator ii1 = on1.get().iterator();
                    int name1 = ii1.hasNext() ? ii1.next() : -1;
                    SchemaDeclaration decl1 = config.getElementDeclaration(name1);
                    if (decl1 !=  null) {
                        s2 = decl1.getType();
                    }
                }
            } catch (MissingComponentException e) {
                return 3;
            }
            contentRelationship = schemaTypeRelationship(s1, s2);
            nillable1 = ((NodeTest)t1).isNillable();
            // t1 counts as nillable only if it is nillable for every name t2 can match. The loop
            // stops at the first name that is not nillable. Sets of 1000 names or more keep the
            // test's own nillability, which bounds the cost of the loop.
            if (nillable1 && t1 instanceof SchemaElementTest && on2.isPresent() && on2.get().size() < 1000) {
                IntIterator fp = on2.get().iterator();
                while (fp.hasNext()) {
                    nillable1 = ((SchemaElementTest) t1).isNillable(fp.next());
                    if (!nillable1) {
                        break;
                    }
                }
            }
            nillable2 = ((NodeTest)t2).isNillable();
            if (nillable2 && t2 instanceof SchemaElementTest && on1.isPresent() && on1.get().size() < 1000) {
                IntIterator fp = on1.get().iterator();
                while (fp.hasNext()) {
                    nillable2 = ((SchemaElementTest) t2).isNillable(fp.next());
                    if (!nillable2) {
                        break;
                    }
                }
            }
        }
        // Only when exactly one side is nillable is the content relationship adjusted. Codes other
        // than 0, 1 and 2 are returned unchanged. For equal content (0), the result becomes 2 if
        // only t2 is nillable and 1 if only t1 is.
        if (nillable1 != nillable2) {
            switch (contentRelationship) {
                case SAME_TYPE:
                    // no change
                    break;
                case 1:
                    if (nillable1) {
                        // no change
                    } else {
                        return 3;
                    }
                    break;
                case SUBSUMED_BY:
                    if (nillable2) {
                        // no change
                    } else {
                        return 3;
                    }
                    break;
                default:
                    return contentRelationship;

            }
            if (nillable2) {
                contentRelationship = SUBSUMED_BY;
            } else if (nillable1) {
                contentRelationship = 1;
            }
        }
        return contentRelationship;
    }

}
