package com.welromex.ee.schema;

import net.sf.saxon.expr.Callable;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.functions.CallableFunction;
import net.sf.saxon.om.Function;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.SchemaComponent;
import net.sf.saxon.type.SchemaException;
import net.sf.saxon.type.SimpleType;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.CalendarValue;
import net.sf.saxon.value.EmptySequence;
import net.sf.saxon.value.ObjectValue;
import net.sf.saxon.value.StringValue;

/**
* Saxon-EE implementation of the explicitTimezone facet
*/

public class ExplicitTimezoneFacet extends Facet {

    public final static int OPTIONAL = 0;
    public final static int REQUIRED = 1;
    public final static int PROHIBITED = 2;

    /**
     * This defaults to 0, which is OPTIONAL, until setValue is called.
     */
    int facetValue;  // one of OPTIONAL, REQUIRED, PROHIBITED

    /**
     * Get the local name of this facet (excluding the prefix)
     * @return the local name
     */
    public String getName() {
        return "explicitTimezone";
    }

    /**
     * Get the value of the facet
     * @return the string representation of the value
     */
    public String getValue() {
        switch (facetValue) {
            case OPTIONAL: return "optional";
            case REQUIRED: return "required";
            default: return "prohibited";
        }
    }

    /**
    * Set the value of the facet
    */

    public void setValue(String value) throws SchemaException {
        // Matching is exact and case-sensitive. Surrounding whitespace is not trimmed.
        if (value.equals("required")) {
            facetValue = REQUIRED;
        } else if (value.equals("optional")) {
            facetValue = OPTIONAL;
        } else  if (value.equals("prohibited")) {
            facetValue = PROHIBITED;
        } else {
            throw new SchemaException("Value of explicitTimezone facet must be required, optional, or prohibited");
        }
    }

    /**
    * Check that the facets in this simple type are valid relative to those on a
    * base type.
    * @param type The user-defined simple type being checked
    * @param base The base type.
    * @throws SchemaException if the facets do not form a valid restriction
    */


    public void checkFacetRestriction(UserSimpleType type, SimpleType base, SchemaCompiler compiler)
    throws SchemaException {
        if (base instanceof UserAtomicType) {
            UserAtomicType ubase = (UserAtomicType)base;
            ExplicitTimezoneFacet baseFacet = (ExplicitTimezoneFacet)ubase.getFacet(ExplicitTimezoneFacet.class);
            if (baseFacet != null) {

                // A fixed base facet allows no change at all, even when the other checks below
                // would pass.
                if (baseFacet.isFixed() && facetValue != baseFacet.facetValue) {
                    throw new SchemaException("The explicitTimezone facet is fixed in the base type and cannot be varied");
                }

                // A prohibited or required base value cannot be relaxed. Only an optional base
                // allows any derived value.
                if (baseFacet.facetValue==PROHIBITED && facetValue != PROHIBITED) {
                    throw new SchemaException("The explicitTimezone is prohibited in the base type so it must be prohibited in the derived type");
                }

                if (baseFacet.facetValue==REQUIRED && facetValue != REQUIRED) {
                    throw new SchemaException("The explicitTimezone is required in the base type so it must be required in the derived type");
                }

            }
        } else if (base.getFingerprint() == 565) {  // xs:dateTimeStamp
            if (facetValue != REQUIRED) {
                throw new SchemaException("The explicitTimezone is required in the base type so it must be required in the derived type");
            }
        }
    }

    /**
    * Test whether a typed value conforms to the value of this facet
    * @param value is the value to be tested
    * @return true if the facet value allows the tested value
    */

    public boolean testAtomicValue(AtomicValue value) {
        // "optional" accepts every value, including non-calendar values. Under "required" or
        // "prohibited", non-calendar values fail.
        if (facetValue == OPTIONAL) {
            return true;
        } else if (value instanceof CalendarValue) {
            boolean hasTimezone = ((CalendarValue)value).hasTimezone();
            return (facetValue == REQUIRED ? hasTimezone : !hasTimezone);
        } else {
            return false;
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
                        return new ObjectValue(ExplicitTimezoneFacet.this);
                    case "value":
                        return new StringValue(getValue());
                    case "fixed":
                        return BooleanValue.get(isFixed());
                }
                return EmptySequence.getInstance();
            }
        };
        return new CallableFunction(1, callable, SchemaComponent.COMPONENT_FUNCTION_TYPE);
    }
}
