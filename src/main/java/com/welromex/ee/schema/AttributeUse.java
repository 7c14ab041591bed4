package com.welromex.ee.schema;

import com.welromex.config.EnterpriseConfiguration;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.Callable;
import net.sf.saxon.expr.StaticProperty;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.sort.CodepointCollator;
import net.sf.saxon.expr.sort.GenericAtomicComparer;
import net.sf.saxon.functions.CallableFunction;
import net.sf.saxon.functions.DeepEqual;
import net.sf.saxon.lib.ConversionRules;
import net.sf.saxon.om.AtomicSequence;
import net.sf.saxon.om.Function;
import net.sf.saxon.om.NamespaceResolver;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.Err;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.AnySimpleType;
import net.sf.saxon.type.AtomicType;
import net.sf.saxon.type.Converter;
import net.sf.saxon.type.MissingComponentException;
import net.sf.saxon.type.SchemaComponent;
import net.sf.saxon.type.SchemaException;
import net.sf.saxon.type.SimpleType;
import net.sf.saxon.type.ValidationException;
import net.sf.saxon.type.ValidationFailure;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.EmptySequence;
import net.sf.saxon.value.ObjectValue;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.UntypedAtomicValue;
import net.sf.saxon.value.Whitespace;

/**
 *  An AttributeUse records the use of an attribute within a complex type definition.
 *
 */
public final class AttributeUse extends SimpleComponentReference implements UserSchemaComponent {

    /**
     * Must be one of OPTIONAL (3), PROHIBITED (4) or REQUIRED (5).
     */
    private short useFlag = OPTIONAL;

    private String defaultValue;

    private AtomicSequence fixedValue = null;
    private String fixedValueLexicalForm = null;
    private NamespaceResolver namespaceResolver;

    /*@Nullable*/ private AttributeGroupDecl containingAttributeGroupDecl;

    /**
     * Only 0 and 1 override the declaration; -1 or any other value defers to the attribute
     * declaration. Deferring needs a resolved target, so isInheritable can throw
     * MissingComponentException.
     */
    private int inheritable = -1;  // {0: false; 1: true; other: use attribute declaration}

    public static final short OPTIONAL = 3;
    public static final short PROHIBITED = 4;
    public static final short REQUIRED = 5;

    /**
    * Constructor
    */

    public AttributeUse(EnterpriseConfiguration config) {
        defaultValue = null;
        fixedValue = null;
        setConfiguration(config);
        symbolSpace = 802;  // symbol space of attribute declarations
    }

    /**
     * Once resolved, a local declaration is linked to this use's containing attribute group. A
     * global declaration is left unchanged.
     */
    public void tryToResolve(SchemaCompiler compiler) {
        super.tryToResolve(compiler);
        if (isResolved()) {
            AttributeDecl decl = (AttributeDecl)target;
            if (!decl.isGlobal()) {
                decl.setContainingAttributeGroup(getContainingAttributeGroupDecl());
            }
        }
    }

    public AttributeDecl getAttributeDeclaration() throws MissingComponentException {
        return (AttributeDecl)getTarget();
    }

    /**
    * Get the AttributeGroup that contains this AttributeUse, if there is one.
    */

    /*@Nullable*/ public AttributeGroupDecl getContainingAttributeGroupDecl() {
        return containingAttributeGroupDecl;
    }

    /**
    * Set the AttributeGroup that contains this attribute use
    */

    public void setContainingAttributeGroupDecl(/*@Nullable*/ AttributeGroupDecl containingAttributeGroupDecl) {
        this.containingAttributeGroupDecl = containingAttributeGroupDecl;
    }

    /**
    * Get the display name (for use in messages)
    */

    public String getDisplayName() {
        return getTargetComponentName().getDisplayName();
    }

    /**
    * Get the use (required, optional or prohibited)
    */

    public String getUse() {
        // Any flag other than PROHIBITED or REQUIRED reads as "optional". This matches the default
        // in getCardinality.
        switch (useFlag) {
            case PROHIBITED:
                return "prohibited";
            case REQUIRED:
                return "required";
            default:
                return "optional";
        }
    }

    /**
    * Get the cardinality
    */

    public int getCardinality() throws MissingComponentException {
        // Cardinality examples: optional gives 0..1, prohibited gives exactly 0, and required
        // gives exactly 1.
        switch (useFlag) {
            case OPTIONAL:
                return StaticProperty.ALLOWS_ZERO_OR_ONE;
            case PROHIBITED:
                return StaticProperty.ALLOWS_ZERO;
            case REQUIRED:
                return StaticProperty.ALLOWS_ONE;
            default:
                return StaticProperty.ALLOWS_ZERO_OR_ONE;
        }
    }

    /**
    * Get the default value.
     * Note: if this value is null (or absent), then the default if any may be found on the underlying
     * attribute declaration
     */

    /*@Nullable*/ public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Get the default value, allowing it to be inherited from an underlying attribute declaration
     * @return a default value, or null
     */

    /*@Nullable*/ public String getUnderlyingDefaultValue() throws MissingComponentException {
        // A default set on this use overrides the declaration's. Reading the declaration's default
        // needs a resolved target.
        if (defaultValue == null) {
            AttributeDecl decl = (AttributeDecl)(getTarget());
            if (decl != null) {
                return decl.getDefaultValue();
            } else {
                return null;
            }
        } else {
            return defaultValue;
        }
    }

    /**
    * Get the fixed value. Null if there is none.
     * Note: if this value is null (or absent), then the fixed if any may be found on the underlying
     * attribute declaration
    */

    /*@Nullable*/ public AtomicSequence getFixedValue() {
        return fixedValue;
    }

    /**
     * Get the fixed value in string form.
     *
     * @return the fixed value in the form of a whitespace-normalized lexical value,
     *  or null if no fixed value was supplied
     */

    public String getFixedValueLexicalForm() {
        return fixedValueLexicalForm;
    }


    /**
     * Get the fixed value, allowing it to be inherited from an underlying attribute declaration
     * @return a fixed value, or null
     */

    /*@Nullable*/ public AtomicSequence getUnderlyingFixedValue() throws MissingComponentException {
        if (fixedValue == null) {
            AttributeDecl decl = (AttributeDecl)(getTarget());
            if (decl != null) {
                return decl.getFixedValue();
            } else {
                return null;
            }
        } else {
            return fixedValue;
        }
    }

    /**
     * Set a namespace resolver to be used in interpreting a fixed
     * value, in the case where this value contains namespace-sensitive content
     * @param resolver the namespace resolver
     */

    public void setNamespaceResolver(NamespaceResolver resolver) {
        namespaceResolver = resolver;
    }

    /**
     * Test whether the value of this attribute use satisfies any fixed value constraint
     * @param value the actual attribute value
     * @param resolver NamespaceResolver to resolve any namespace prefixes in the value
     * @return true if there is no fixed value constraint, or if the value conforms to the fixed value
     * @throws ValidationException if the supplied value does not conform to the fixed value supplied
     * @throws MissingComponentException if the attribute use is a reference to a global attribute declaration, and the
     * component cannot be found (this is indicative of the need to compile the schema with all necessary components
     * present)
     */

    public boolean testFixedValue(CharSequence value, NamespaceResolver resolver)
            throws ValidationException, MissingComponentException {
        AttributeDecl decl = (AttributeDecl)getTarget();
        // A fixed value on this use takes precedence over one on the declaration. If neither
        // exists, any value passes and the supplied value is not parsed at all.
        AtomicSequence fix = fixedValue;
        if (fixedValue == null) {
            fix = decl.getFixedValue();
            if (fix == null) {
                return true;
            }
        }

        Configuration config = getConfiguration();
        SimpleType st = decl.getSimpleType();
        // The supplied value is typed with the declaration's type, so the match is by value, not
        // by lexical form. For xs:integer, "01" matches a fixed value of "1".
        AtomicSequence actual = st.getTypedValue(value, resolver, config.getConversionRules());

        try {
            XPathContext context = config.getConversionContext();
            // The codepoint collator makes string comparison exact and case-sensitive.
            return DeepEqual.deepEqual(
                    fix.iterate(),
                    actual.iterate(),
                    new GenericAtomicComparer(CodepointCollator.getInstance(), context),
                    context,
                    0);
        } catch (XPathException err) {
            throw new AssertionError(err);  // atomic values don't fail
        }
    }

    /**
    * Test whether the use is optional
    */

    public boolean isOptional() {
        return useFlag == OPTIONAL;
    }

    /**
    * Test whether the use is prohibited
    */

    public boolean isProhibited() {
        return useFlag == PROHIBITED;
    }

    /**
    * Test whether the use is required
    */

    public boolean isRequired() {
        return useFlag == REQUIRED;
    }

    /**
    * Set the use (optional, prohibited, or required)
    */

    public void setUse(short value) {
        useFlag = value;
    }


    /**
    * Set the default value explicitly
    */

    public void setDefaultValue(String value) {
        defaultValue = value;
    }

    /**
     * Set the fixed value explicitly
     */

    public void setFixedValue(AtomicSequence value) {
        fixedValue = value;
    }

    /**
     * Set the lexical form of the fixed value explicitly
     */

    public void setFixedValueLexicalForm(String value) {
        fixedValueLexicalForm = value;
    }

    /**
    * Set the inheritability explicitly (0=false, 1=true, other=default)
    */

    public void setInheritable(int inherit) {
        inheritable = inherit;
    }

    /**
    * Test whether the attribute is inheritable
    */

    public boolean isInheritable() throws MissingComponentException {
        switch (inheritable) {
            case 0: return false;
            case 1: return true;
            default: return ((AttributeDecl)getTarget()).isInheritable();
        }
    }

    /**
     * Fixup this object
     *
     * @param compiler The schema compiler
     * @return true if fixup was successful
     * @throws SchemaException If an error occurs when checking this object
     */

    public boolean fixup(SchemaCompiler compiler) throws SchemaException {
        // This always returns true. A bad reference is reported by the exception from
        // validateReference, not by the return value.
        PreparedSchema.validateReference(this, compiler, false);
        setValidationStatus(ValidationStatus.VALIDATED);
        return true;
    }

    /**
     * Validate this AttributeUse.
     */

    public boolean validate(SchemaCompiler compiler) throws SchemaException {
        // The declaration must be resolved and valid first, because its type drives the whitespace
        // handling and checks below.
        tryToResolve(compiler);
        if (!isResolved()) {
            return false;
        }
        AttributeDecl declaration = (AttributeDecl)getTarget();
        boolean result = declaration.validate(compiler);
        if (!result) {
            // error already reported
            return false;
        }

        SimpleType stype = declaration.getType();
        EnterpriseConfiguration config = compiler.getConfiguration();

        // 10: XSD 1.0; 560: fingerprint of xs:ID
        if (compiler.getLanguageVersion() == 10 &&
                (getFixedValue() != null || getDefaultValue() != null) &&
                stype.getBuiltInBaseType().getFingerprint() == 560) {
            compiler.error("An attribute of type xs:ID must have no fixed or default value", this);
            return false;
        }

        // The fixed value is checked before the default. A failure here does not stop the default
        // check, so both errors can be reported in one pass.
        if (getFixedValue() != null) {
            result = makeFixedValueTyped(compiler, stype);
        }

        if (getDefaultValue() != null) {
            // The default is normalized by the type's whitespace facet and stored back before
            // validation. Under collapse, " a  b " becomes "a b".
            setDefaultValue(Whitespace.applyWhitespaceNormalization(stype.getWhitespaceAction(), getDefaultValue()).toString());
            ValidationFailure err = stype.validateContent(getDefaultValue(), namespaceResolver, config.getConversionRules());
            if (err != null) {
                String s = "Default value " + Err.wrap(getDefaultValue(), Err.VALUE)
                        + " does not not conform to the attribute's type: " + err.getMessage();
                compiler.error(s, this);
                result = false;
            }
        }

        // The checks against the declaration run only if the local values were valid, because they
        // compare typed fixed values.
        if (result) {
            // check that if an attribute declaration has a fixed value, the attribute reference
            // cannot specify a default value, or a fixed value that is different from the fixed value of the
            // attribute declaration.
            AtomicSequence fixedVal = declaration.getFixedValue();
            if (fixedVal != null) {
                if (getDefaultValue() != null) {
                    String err = "An attribute reference " + Err.wrap(getDisplayName(), Err.ATTRIBUTE)
                                         + " cannot have a default value if the attribute declaration has a fixed value";
                    compiler.error(err, this);
                    return false;
                }
                AtomicSequence thisFixedValue = getFixedValue();
                // The schema comparables compare values, so "1" and "01" for xs:integer count as
                // the same fixed value.
                if (thisFixedValue != null && !thisFixedValue.getSchemaComparable().equals(fixedVal.getSchemaComparable())) {
                    String err = "The attribute reference " + Err.wrap(getDisplayName(), Err.ATTRIBUTE)
                                         + " and the corresponding declaration have different fixed values";
                    compiler.error(err, this);
                    return false;
                }
            }
        }
        return result;
    }

    /**
     * Make the fixed value typed
     * @param compiler the schema compiler
     * @param stype the attribute type
     * @return true if successful
     * @throws SchemaException if something goes wrong
     */

    private boolean makeFixedValueTyped(SchemaCompiler compiler, SimpleType stype) throws SchemaException {
        boolean result = true;
        // This assumes the lexical form was set whenever a fixed value was set. The normalized
        // form is stored back, so serialization and later reads see it.
        String fixed = Whitespace.applyWhitespaceNormalization(
                stype.getWhitespaceAction(), getFixedValueLexicalForm()).toString();
        setFixedValueLexicalForm(fixed);
        ConversionRules rules = compiler.getConfiguration().getConversionRules();
        ValidationFailure err = stype.validateContent(fixed, namespaceResolver, rules);
        if (err != null) {
            String val = Err.wrap(fixed, Err.VALUE);
            String s = "Fixed value " + val + " does not not conform to the attribute's type: " + err.getMessage();
            compiler.error(s, this);
            result = false;
        }
        if (result) {
            try {
                // This test must stay ahead of the atomic branch, because a namespace-sensitive
                // type such as xs:QName is also atomic and needs the resolver from the schema
                // document.
                if (stype.isNamespaceSensitive()) {
                    setFixedValue(stype.getTypedValue(fixed, namespaceResolver, rules));
                } else if (stype.isAtomicType()) {
                    AtomicValue fv = Converter.convert(new StringValue(fixed), (AtomicType)stype, rules);
                    setFixedValue(fv);
                } else if (stype instanceof AnySimpleType) {
                    setFixedValue(new UntypedAtomicValue(fixed));
                } else if (getFixedValue().getLength() == 1) {
                    setFixedValue(stype.getTypedValue(fixed, null, rules));
                }
            } catch (XPathException e) {
                compiler.error(e.getMessage(), this);
                result = false;
            }
        }
        return result;
    }

    /**
    * Serialize an AttributeUse as an element in an XML representation of a schema document
    * @param serializer contains information about the state of the serialization
    * @throws net.sf.saxon.trans.XPathException if processing fails
    */

    public void serialize(SchemaModelSerializer serializer) throws XPathException {
        // A prohibited use writes no element at all.
        if (!isProhibited()) {
            serializer.startElement("attributeUse");
            serializer.emitAttribute("required", (isRequired() ? "true" : "false"));
            serializer.emitAttribute("inheritable", (isInheritable() ? "true" : "false"));
            serializer.emitAttribute("ref", serializer.getId(getAttributeDeclaration(), false));
            if (getDefaultValue() != null) {
                serializer.emitAttribute("default", getDefaultValue());
            }
            if (getFixedValue() != null) {
                serializer.startElement("fixed");
                // The lexical form is written alongside the typed value, so both can be restored.
                serializer.emitAttribute("lexicalForm", fixedValueLexicalForm);
                serializer.emitTypedValue(getFixedValue());
                serializer.endElement();
            }

            serializer.endElement();
        }
    }

    /**
     * Represent the component as a function (to be used in SEF files)
     * @return the XDM form of the component
     */
    public Function getComponentAsFunction() {
        Callable callable = new Callable() {
            public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
                // Keys are matched exactly. An unknown key yields an empty sequence.
                String key = arguments[0].head().getStringValue();
                switch (key) {
                    case "class":
                        return new StringValue("Attribute Use");
                    case "implementation":
                        return new ObjectValue(AttributeUse.this);
                    case "required":
                        return BooleanValue.get(isRequired());
                    case "attribute declaration":
                        return getAttributeDeclaration().getComponentAsFunction();
                    case "value constraint":
                        // If both a fixed value and a default are set, the fixed value wins.
                        // "value" returns the typed fixed value but the default only as a string.
                        if (getFixedValue() != null || getDefaultValue() != null) {
                            Callable constraintFunction = new Callable() {
                                public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
                                String key = arguments[0].head().getStringValue();
                                    switch (key) {
                                        case "class":
                                            return new StringValue("Value Constraint");
                                        case "variety":
                                            return new StringValue(getFixedValue() != null ? "fixed" : "default");
                                        case "value":
                                            return getFixedValue() == null ? new StringValue(getDefaultValue()) : getFixedValue();
                                        case "lexical form":
                                            return new StringValue(getFixedValue() == null ? getDefaultValue() : getFixedValueLexicalForm());
                                        default:
                                        return EmptySequence.getInstance();
                                }
                                }
                            };
                            return new CallableFunction(1, constraintFunction, SchemaComponent.COMPONENT_FUNCTION_TYPE);
                        } else {
                            return EmptySequence.getInstance();
                        }
                    case "inheritable":
                        return BooleanValue.get(isInheritable());
                }
                return EmptySequence.getInstance();
            }
        };
        return new CallableFunction(1, callable, SchemaComponent.COMPONENT_FUNCTION_TYPE);
    }

}
