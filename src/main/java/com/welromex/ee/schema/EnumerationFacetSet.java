package com.welromex.ee.schema;

import com.welromex.ee.validate.CompactStringValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sf.saxon.expr.Callable;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.functions.CallableFunction;
import net.sf.saxon.om.AtomicSequence;
import net.sf.saxon.om.Function;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.util.FastStringBuffer;
import net.sf.saxon.type.SchemaComponent;
import net.sf.saxon.type.SchemaException;
import net.sf.saxon.type.SimpleType;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.EmptySequence;
import net.sf.saxon.value.ObjectValue;
import net.sf.saxon.value.QualifiedNameValue;
import net.sf.saxon.value.SequenceExtent;
import net.sf.saxon.value.StringValue;

/**
 * EnumerationFacetSet. Enumeration facets are held together for efficiency
 */

public class EnumerationFacetSet extends Facet {

    /**
     * Keys are schema comparables, so membership is tested by value. For xs:decimal, "1" and "1.0"
     * share one key. The second entry replaces the first in typedValues, but stringValues keeps
     * both declared strings, so the two collections can differ in size.
     */
    private HashMap<Comparable, AtomicSequence> typedValues = new HashMap<Comparable, AtomicSequence>(20);
    private List<String> stringValues = new ArrayList<String>(20);

    /**
     * Get the local name of this facet (excluding the prefix)
     *
     * @return the local name
     */
    public String getName() {
        return "enumeration";
    }

    /**
     * Get the list of enumeration values as strings
     * @return the list of enumeration values, as declared
     */

    public List<String> getStringValues() {
        return stringValues;
    }

    /**
     * Add an enumeration facet
     * @param val the enumeration value, as a typed value (this makes it easier to test membership of the enumeration)
     * @param stringValue the enumeration value in string form
     */

    public void addEnumerationValue(AtomicSequence val, String stringValue) {
        // String values are stored as CompactStringValue. The key is computed after this
        // replacement.
        if (val instanceof StringValue) {
            val = new CompactStringValue(val.getStringValue());
        }
        typedValues.put(val.getSchemaComparable(), val);
        stringValues.add(stringValue);
    }

    /**
     * Get the value of the facet, as a string
     *
     * @return the string representation of the facet value
     */
    public String getValue() {
        FastStringBuffer sb = new FastStringBuffer(64);
        // HashMap iteration gives no fixed order, so the output need not follow declaration order.
        for (AtomicSequence v : typedValues.values()) {
            sb.append(v.getStringValue());
            sb.append(", ");
        }
        sb.setLength(sb.length()-2);
        return sb.toString();
    }

    /**
     * Check that the facet values are a valid restriction of the values on the base type
     * @param type The user-defined simple type being checked
     * @param base The base type.
     * @param compiler The schema compiler
     * @throws SchemaException if the facets do not form a valid restriction
     */
    public void checkFacetRestriction(UserSimpleType type, SimpleType base, SchemaCompiler compiler) throws SchemaException {
    }

    /**
     * Test whether an atomic value satisfies the constraint defined by this facet
     * @param value       the test value
     * @return true if the test is satisfied
     */
    public boolean testAtomicValue(AtomicValue value) {
        return typedValues.containsKey(value.getSchemaComparable());
    }

    /**
     * Test whether a sequence of atomic values taken together without concatenation satisfies the constraints in this set of facets.
     * @param value a sequence of atomic values
     * @return true if the list value is one of the enumeration values
     */
    public boolean testListValue(AtomicSequence value) {
        // The whole list is matched as one key, so a list passes only if it equals an entire
        // enumeration value. Matching a single member is not enough.
        return typedValues.containsKey(value.getSchemaComparable());
    }

    /**
     * Return a "shared instance" of the supplied string, if one exists.
     * @param value the string to be matched
     * @return a string in the enumeration list with the same contents as the supplied string if
     * one exists. If not, returns the supplied string.
     */

    public String getSharedInstance(String value) {
        // This is a linear scan. On a match, the stored string is returned, so equal values can
        // share one instance.
        for (String s : stringValues) {
            if (s.equals(value)) {
                return s;
            }
        }
        return value;
    }

    /**
     * Return a "shared instance" of the supplied value, if one exists.
     * @param value the value to be matched
     * @return a value in the enumeration list with the same contents as the supplied value if
     * one exists. If not, returns null.
     */

    public AtomicSequence getSharedInstance(AtomicSequence value) {
        // This returns null when there is no match, unlike the String overload, which returns its
        // argument.
        return typedValues.get(value.getSchemaComparable());
    }

    /**
     * Serialize this facet to XML
     * @param out the serializer
     */
    public void serializeFacet(SchemaModelSerializer out) throws XPathException {
        // This writes one element per distinct typed value. Declared strings that compare equal
        // produce a single element.
        for (AtomicSequence v : typedValues.values()) {
            out.startElement("enumeration");

            // need to emit any namespace declarations required by the value (for QNames and NOTATION values)
            boolean namespaceSensitive = false;
            // QName and NOTATION values need their prefixes declared, or the written value could
            // not be read back.
            for(AtomicValue av : v) {
                if (av instanceof QualifiedNameValue) {
                    String prefix = ((QualifiedNameValue)av).getPrefix();
                    String uri = ((QualifiedNameValue)av).getNamespaceURI();
                    out.declareNamespace(prefix, uri);
                    namespaceSensitive = true;
                }
            }
            out.emitAttribute("value", v.getStringValue());
            if (namespaceSensitive) {
                out.emitAttribute("namespaceSensitive", "true");
            }
            out.endElement();
        }
        
    }

    /**
     * Represent the facet as a function (to be used in SEF files)
     * @return the XDM form of the component
     */
    public Function getFacetAsFunctionItem() {
        Callable callable = new Callable() {
            public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
                String key = arguments[0].head().getStringValue();
                switch (key) {
                    case "class":
                        return new StringValue(getName());
                    case "implementation":
                        return new ObjectValue(EnumerationFacetSet.this);
                    case "value":
                        // Unlike serialization, this returns the declared strings in declaration
                        // order, including any that compare equal.
                        List<StringValue> list = new ArrayList<>();
                        for (String s : stringValues) {
                            list.add(new StringValue(s));
                        }
                        return SequenceExtent.makeSequenceExtent(list);
                }
                return EmptySequence.getInstance();
            }
        };
        return new CallableFunction(1, callable, SchemaComponent.COMPONENT_FUNCTION_TYPE);
    }
}
