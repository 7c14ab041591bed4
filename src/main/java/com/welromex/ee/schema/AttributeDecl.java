/*
 * Holds an XML Schema attribute declaration: its name and fingerprint, a reference to its simple
 * type, an optional default or fixed value, its scope (global, or local to a complex type or
 * attribute group) and its inheritable flag. During schema compilation, fixup resolves the type
 * reference first and validate then runs its checks. validate confirms the type is simple, applies
 * the xml:id and xs:ID rules, and normalizes and checks the default and fixed values against the
 * type, turning the fixed lexical form into a typed value. At instance validation time,
 * testFixedValue compares an attribute's typed content with that stored fixed value. serialize
 * writes the declaration into a schema model, and getComponentAsFunction exposes its properties as
 * a one-argument function keyed by property name.
 */
package com.welromex.ee.schema;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.ee.schema.sdoc.SimpleTypeDefinition;
import com.welromex.ee.validate.SchemaAttributeTest;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.Callable;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.sort.CodepointCollator;
import net.sf.saxon.expr.sort.GenericAtomicComparer;
import net.sf.saxon.functions.CallableFunction;
import net.sf.saxon.functions.DeepEqual;
import net.sf.saxon.lib.ConversionRules;
import net.sf.saxon.lib.NamespaceConstant;
import net.sf.saxon.om.AtomicSequence;
import net.sf.saxon.om.Function;
import net.sf.saxon.om.NamespaceResolver;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.trans.Err;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.AnySimpleType;
import net.sf.saxon.type.AtomicType;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.Converter;
import net.sf.saxon.type.MissingComponentException;
import net.sf.saxon.type.SchemaComponent;
import net.sf.saxon.type.SchemaDeclaration;
import net.sf.saxon.type.SchemaException;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;
import net.sf.saxon.type.ValidationException;
import net.sf.saxon.type.ValidationFailure;
import net.sf.saxon.value.AnyURIValue;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.EmptySequence;
import net.sf.saxon.value.ObjectValue;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.UntypedAtomicValue;
import net.sf.saxon.value.Whitespace;

/**
 * Instances are mutable: name, type and value constraints are filled in through setters before
 * fixup and validate run.
 */
public final class AttributeDecl extends SchemaStructure
        implements UserSchemaComponent, SerializableSchemaComponent, SchemaDeclaration {

    /**
     * For a local attribute, the containing complex type
     */

    private UserComplexType containingComplexType = null;

    /**
     * The containing attribute group
     */

    private AttributeGroupDecl containingAttributeGroup = null;

    /**
     * Lexical default value, or null when none was declared; validate replaces it with its
     * whitespace-normalized form.
     */
    private String defaultValue = null;

    /**
     * Typed fixed value, or null when there is no fixed constraint, in which case testFixedValue
     * accepts any content. For most types, makeFixedValueTyped overwrites it with a value built
     * from fixedValueLexicalForm.
     */
    private AtomicSequence fixedValue = null;

    /**
     * Lexical form of the fixed value, kept beside the typed one so serialize and the
     * value-constraint function can report it; normalized for whitespace during validate.
     */
    private String fixedValueLexicalForm = null;

    /**
     * Set only by the constructor; it decides global or local scope in serialize and in the scope
     * function.
     */
    private boolean global;

    private StructuredQName attributeName;
    /**
     * Name-pool code for attributeName; both setAttributeName overloads set the two fields
     * together, and validate and isSameDeclaration compare this number rather than the name.
     */
    private int fingerprint;

    /**
     * Reference to the attribute's type; getSimpleType dereferences it, so it must be set before
     * that call or a NullPointerException follows.
     */
    private TypeReference simpleTypeRef = null;

    /**
     * Resolves namespace prefixes inside default and fixed values, which matters when those values
     * are QNames or NOTATIONs.
     */
    private NamespaceResolver namespaceResolver;

    private boolean inheritable;


    /**
     * Scope is fixed at construction; the name, type and values are supplied later through
     * setters.
     */
    public AttributeDecl(EnterpriseConfiguration config, boolean global) {
        this.global = global;
        setConfiguration(config);
    }

    /**
     * Ask whether this component is global
     */

    public boolean isGlobal() {
        return global;
    }


    /**
     * Set the parent type (for a local attribute)
     */

    public void setContainingComplexType(UserComplexType type) {
        this.containingComplexType = type;
    }

    /**
     * Get the parent type (for a local attribute)
     */

    public UserComplexType getContainingComplexType() {
        return containingComplexType;
    }

    /**
     * Set the containing attribute group
     */

    public void setContainingAttributeGroup(AttributeGroupDecl type) {
        this.containingAttributeGroup = type;
    }

    /**
     * Get the containing attribute group
     */

    public AttributeGroupDecl getContainingAttributeGroup() {
        return containingAttributeGroup;
    }

    /**
     * getName, getTargetNamespace and getDisplayName all read attributeName, so none of them works
     * before setAttributeName has been called.
     */
    public String getName() {
        return attributeName.getLocalPart();
    }

    public String getTargetNamespace() {
        return attributeName.getURI();
    }

    public String getDisplayName() {
        return attributeName.getDisplayName();
    }

    /**
     * Set the name of the attribute
     *
     * @param attributeName the name of the attribute
     * @param fingerprint   The name's fingerprint
     */

    public void setAttributeName(StructuredQName attributeName, int fingerprint) {
        // The caller supplies the fingerprint, so it has to be the name pool's code for this same
        // name.
        this.attributeName = attributeName;
        this.fingerprint = fingerprint;
    }

    /**
     * Set the name of the attribute
     *
     * @param attributeName the name of the attribute
     */

    public void setAttributeName(StructuredQName attributeName) {
        this.attributeName = attributeName;
        // Obtains the fingerprint from the configuration's name pool using the namespace URI and
        // local part.
        this.fingerprint = getConfiguration().getNamePool().allocateFingerprint(
                attributeName.getURI(), attributeName.getLocalPart());
    }


    public StructuredQName getComponentName() {
        return attributeName;
    }


    public void setTypeReference(TypeReference type) {
        simpleTypeRef = type;
    }

    public int getFingerprint() {
        return fingerprint;
    }

    public SimpleType getSimpleType() throws MissingComponentException {
        // Casts whatever the reference resolves to; validate is where a complex-type target is
        // reported as a schema error.
        return (SimpleType)simpleTypeRef.getTarget();
    }

    public SimpleType getType() throws MissingComponentException {
        return getSimpleType();
    }


    public String getDefaultValue() {
        return defaultValue;
    }

    public AtomicSequence getFixedValue() {
        return fixedValue;
    }

    public String getFixedValueLexicalForm() {
        return fixedValueLexicalForm;
    }


    public void setSimpleType(SimpleType simpleType) {
        // An existing reference is retargeted in place; otherwise a new one is built from the
        // type's own fingerprint and then pointed at the type.
        if (simpleTypeRef != null) {
            simpleTypeRef.setTarget(simpleType);
        } else {
            simpleTypeRef = new TypeReference(simpleType.getFingerprint(), getConfiguration(), null);
            simpleTypeRef.setTarget(simpleType);
        }
    }


    public void setDefaultValue(String value) {
        defaultValue = value;
    }

    public void setFixedValue(AtomicSequence value) {
        fixedValue = value;
    }

    public void setFixedValueLexicalForm(String value) {
        fixedValueLexicalForm = value;
    }

    public void setNamespaceResolver(NamespaceResolver resolver) {
        this.namespaceResolver = resolver;
    }

    public NodeTest makeSchemaNodeTest() throws MissingComponentException {
        return new SchemaAttributeTest(this);
    }

    public void setInheritable(boolean inherit) {
        inheritable = inherit;
    }

    public boolean isInheritable() {
        return inheritable;
    }

    /**
     * Attribute declarations are never nillable or abstract and never have type alternatives, so
     * these three answers are constant.
     */
    public boolean isNillable() {
        return false;
    }

    public boolean isAbstract() {
        return false;
    }

    public boolean hasTypeAlternatives() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public boolean fixup(SchemaCompiler compiler)
            throws SchemaException, MissingComponentException {
        // Only a call that finds UNVALIDATED does the work. The status moves to VALIDATING before
        // the type is resolved, so a re-entrant call reached through a cyclic reference skips the
        // block instead of recursing.
        if (getFixupStatus() == ValidationStatus.UNVALIDATED) {
            setFixupStatus(ValidationStatus.VALIDATING);
            // A null result from resolving the reference is treated as failure below.
            SchemaType decl = (SchemaType) PreparedSchema.validateReference(simpleTypeRef, compiler, false);
            // User-defined types are fixed up in turn, and a failure there marks this declaration
            // invalid as well.
            if (decl instanceof UserSchemaComponent) {
                boolean b = ((UserSchemaComponent) decl).fixup(compiler);
                if (!b) {
                    decl = null;
                }
            }
            if (decl == null) {
                setFixupStatus(ValidationStatus.INVALID);
                return false;
            }
        }
        setFixupStatus(ValidationStatus.VALIDATED);
        return true;
    }

    /**
     * {@inheritDoc}
     */

    public boolean validate(SchemaCompiler compiler) throws SchemaException {
        // A declaration whose fixup failed is marked invalid without any further checks.
        if (getFixupStatus() == ValidationStatus.INVALID) {
            setValidationStatus(ValidationStatus.INVALID);
            return false;
        }

        boolean result = true;

        // When the reference does not resolve, validate returns true here; fixup marks that case
        // INVALID, and the first test catches it if fixup ran earlier.
        SchemaType type = (SchemaType) PreparedSchema.validateReference(simpleTypeRef, compiler, false);
        if (type == null) {
            return true;
        }
        // Attributes may only have simple types, so a complex type is reported and ends
        // validation.
        if (type.isComplexType()) {
            String err = "The complex type " + type.getDescription() + " cannot be used as the type of an attribute";
            compiler.error(err, this);
            return false;
        }

        // a simple type definition is replaced by the simple type it defines
        SimpleType simpleType = (SimpleType) type;
        if (simpleType instanceof SimpleTypeDefinition) {
            simpleType = ((SimpleTypeDefinition) simpleType).getSimpleType();
            // Retargeting the reference means later getSimpleType calls return the defined type
            // directly instead of its definition.
            simpleTypeRef.setTarget(simpleType);
        }

        // The definition may not yet yield a type, and in that case the attribute is reported as
        // having no type.
        if (simpleType == null) {
            String err = "The type of attribute " + Err.wrap(getDisplayName(), Err.ATTRIBUTE)
                    + " has not been specified";
            compiler.error(err, this);
            result = false;
            return false;
        }

        // Only user-defined types need their own validation. If it fails, the ID and fixed-value
        // checks are skipped because result is false, but the default value is still checked.
        if (simpleType instanceof UserSimpleType) {
            result = ((UserSimpleType) simpleType).validate(compiler);
        }

        // 388 is the fingerprint of xml:id, 560 that of xs:ID
        if (getFingerprint() == 388) {
            // available in 1.0 as well as 1.1
            if (simpleType.getFingerprint() != 560) {
                compiler.error("If the xml:id attribute is used, it must be of type xs:ID", this);
                result = false;
                return result;
            }
        }

        // Only when the compiler's language version is 10: an attribute whose built-in base type
        // is xs:ID may carry neither a fixed nor a default value.
        if (result && compiler.getLanguageVersion() == 10) {
            if ((getFixedValue() != null || getDefaultValue() != null) &&
                    simpleType.getBuiltInBaseType().getFingerprint() == 560) {
                compiler.error("An attribute of type xs:ID must have no fixed or default value", this);
                result = false;
                return result;
            }
        }

        // The fixed value is checked and typed only while everything before it has passed.
        if (result) {
            // fixed value must conform to the specified type
            if (getFixedValue() != null) {
                result = makeFixedValueTyped(compiler, simpleType);
            }
        }

        if (getDefaultValue() != null) {
            // default value must conform to the specified type
            ConversionRules rules = compiler.getConfiguration().getConversionRules();
            // The default is normalized with the type's whitespace action before checking, and the
            // normalized string is stored; for a collapsing type, " 5 " becomes "5".
            setDefaultValue(Whitespace.applyWhitespaceNormalization(simpleType.getWhitespaceAction(), getDefaultValue()).toString());
            // A null failure means the string is valid for the type; the resolver lets
            // QName-valued defaults be checked.
            ValidationFailure err = simpleType.validateContent(getDefaultValue(), namespaceResolver, rules);
            if (err != null) {
                compiler.error("Default value " + Err.wrap(getDefaultValue(), Err.VALUE) +
                        " does not not conform to the attribute's type: " + err.getMessage(), this);
                result = false;
            }
        }

        return result;
    }


    /**
     * Normalizes and checks the fixed lexical form, then replaces fixedValue with a typed value
     * built from it. It returns false, after reporting an error, if the string is invalid for the
     * type or if conversion throws.
     */
    private boolean makeFixedValueTyped(SchemaCompiler compiler, SimpleType stype) throws SchemaException {
        boolean result = true;
        // Normalization comes first and is saved back, so the stored lexical form and the typed
        // value both come from the same string.
        String fixed = Whitespace.applyWhitespaceNormalization(stype.getWhitespaceAction(), getFixedValueLexicalForm()).toString();
        setFixedValueLexicalForm(fixed);
        ConversionRules rules = compiler.getConfiguration().getConversionRules();
        ValidationFailure err = stype.validateContent(fixed, namespaceResolver, rules);
        if (err != null) {
            String val = Err.wrap(fixed, Err.VALUE);
            compiler.error("Fixed value " + val + " does not not conform to the attribute's type: " + err.getMessage(), this);
            result = false;
        }

        if (result) {
            try {
                // Namespace-sensitive types need the resolver to type the value. This branch comes
                // before the atomic one because a type such as xs:QName is also atomic.
                if (stype.isNamespaceSensitive()) {
                    setFixedValue(stype.getTypedValue(fixed, namespaceResolver, rules));
                } else if (stype.isAtomicType()) {
                    // Other atomic types convert the string directly under the conversion rules;
                    // for xs:integer, "7" becomes the integer 7.
                    AtomicValue fv = Converter.convert(new StringValue(fixed), 
                            (AtomicType) stype, rules);
                    setFixedValue(fv);
                } else if (stype instanceof AnySimpleType) {
                    // For xs:anySimpleType the value stays untyped atomic.
                    setFixedValue(new UntypedAtomicValue(fixed));
                } else if (getFixedValue().getLength() == 1) {
                    setFixedValue(stype.getTypedValue(fixed, null, rules));
                }
            } catch (XPathException e) {
                // Conversion errors become schema errors on this declaration rather than
                // propagating.
                compiler.error(e.getMessage(), this);
                result = false;
            }
        }
        return result;
    }


    /**
     * Test whether the value of an attribute matches the fixed value defined for the attribute
     *
     * @param content  the value to be matched
     * @param resolver the namespace resolver to be used for QNames and NOTATIONS
     * @return true if the fixed value is absent, or if the value of the attribute matches the fixed value
     * defined for the attribute
     * @throws net.sf.saxon.type.ValidationException
     *                               if the value does not match the
     *                               type defined in the schema
     * @throws net.sf.saxon.type.MissingComponentException
     *
     */

    public boolean testFixedValue(CharSequence content, NamespaceResolver resolver)
            throws ValidationException, MissingComponentException {
        if (fixedValue == null) {
            return true;
        }

        Configuration config = getConfiguration();
        // Types the instance content with the declared simple type; content that is not valid for
        // the type throws ValidationException to the caller.
        AtomicSequence actual = getSimpleType().getTypedValue(content, resolver, config.getConversionRules());
        try {
            XPathContext context = config.getConversionContext();
            // Compares the items as typed values using codepoint collation, so for an xs:decimal
            // fixed value of "1.0" the content "1" matches, while strings match only when
            // identical.
            return DeepEqual.deepEqual(fixedValue.iterate(), actual.iterate(),
                    new GenericAtomicComparer(CodepointCollator.getInstance(), context),
                    context, 0);
        } catch (XPathException err) {
            // Any comparison error becomes an unchecked error, so callers only ever see the
            // declared exceptions.
            throw new AssertionError(err);
        }   // won't happen
    }


    /**
     * Two attribute declarations are the same if they are the same object, or have the same
     * fingerprint and the same location; declarations in the XML namespace always count as the same
     *
     * @param other the other attribute to be compared
     * @return true if they are the same declaration
     */

    public boolean isSameDeclaration(AttributeDecl other) {
        // Because && binds tighter than ||, there are three cases: the same object, an equal
        // fingerprint with the same location, or this declaration (not other) being in the XML
        // namespace.
        return this == other ||
                getFingerprint() == other.getFingerprint() && hasSameLocation(other) ||
                getTargetNamespace().equals(NamespaceConstant.XML);
    }


    /**
     * Emit a serialized representation on the SchemaModel
     */

    public void serialize(SchemaModelSerializer serializer) throws XPathException {
        // The id lets other serialized components point at this declaration, just as
        // containingComplexType below is written as an id.
        String id = serializer.getId(this, true);
        serializer.startElement("attribute");
        serializer.emitAttribute("id", id);
        // The name and namespace are written only for a named declaration, and an empty namespace
        // is left out.
        if (getName() != null) {
            serializer.emitAttribute("name", getName());
            if (getTargetNamespace() != null && getTargetNamespace().length() > 0) {
                serializer.emitAttribute("targetNamespace", getTargetNamespace());
            }
        }
        SimpleType type;
        type = getType();
        // The type is written as a link, so getType has to resolve here or
        // MissingComponentException propagates.
        serializer.emitAttribute("type", serializer.getTypeLink(type));
        serializer.emitAttribute("global", isGlobal() ? "true" : "false");
        serializer.emitAttribute("inheritable", isInheritable() ? "true" : "false");
        // Only a local declaration inside a complex type records its parent; one inside an
        // attribute group records none.
        if (!isGlobal() && getContainingComplexType() != null) {
            serializer.emitAttribute("containingComplexType",
                    serializer.getId(getContainingComplexType(), false));
        }
        if (getDefaultValue() != null) {
            serializer.emitAttribute("default", getDefaultValue());
        }
        // A fixed value becomes a child element that carries both the normalized lexical form and
        // the typed value.
        if (getFixedValue() != null) {
            serializer.startElement("fixed");
            serializer.emitAttribute("lexicalForm", fixedValueLexicalForm);
            serializer.emitTypedValue(getFixedValue());
            serializer.endElement();
        }
        serializer.endElement();
    }

    /**
     * Get a Saxon Function that encapsulates this component
     *
     * @return a function with one argument (the property name) that can be called to get properties of the
     * component
     */

    @Override
    public Function getComponentAsFunction() {
        // Each call takes a property name as its only argument and returns that property, or an
        // empty sequence for an unknown name.
        Callable callable = new Callable() {
            @Override
            public Sequence<?> call(XPathContext context, Sequence[] arguments) throws XPathException {

                String key = arguments[0].head().getStringValue();
                switch (key) {
                    case "class":
                        return new StringValue("Attribute Declaration");
                    case "implementation":
                        return new ObjectValue<>(AttributeDecl.this);
                    case "name":
                        // The name is returned typed as xs:NCName.
                        return new StringValue(AttributeDecl.this.getName(), BuiltInAtomicType.NCNAME);
                    case "target namespace":
                        return new AnyURIValue(AttributeDecl.this.getTargetNamespace());
                    case "type definition":
                        // Nested components are returned as their own property functions, so a
                        // caller reaches a type's properties through a second lookup.
                        return AttributeDecl.this.getType().getComponentAsFunction();
                    case "scope": {
                        // The scope is treated as a component of its own, built fresh on each
                        // lookup and reading the declaration's current state.
                        Callable scopeFunction = new Callable() {
                            @Override
                            public Sequence<?> call(XPathContext context, Sequence[] arguments) throws XPathException {
                                String key = arguments[0].head().getStringValue();
                                switch (key) {
                                    case "class":
                                        return new StringValue("Scope");
                                    case "variety":
                                        return new StringValue(
                                                AttributeDecl.this.isGlobal() ? "global" : "local");
                                    case "parent":
                                        // A global declaration has no parent; a local one reports
                                        // its complex type first, then its attribute group, and
                                        // otherwise nothing.
                                        if (AttributeDecl.this.isGlobal()) {
                                            return EmptySequence.getInstance();
                                        } else if (AttributeDecl.this.getContainingComplexType() != null) {
                                            return AttributeDecl.this.getContainingComplexType().getComponentAsFunction();
                                        } else if (AttributeDecl.this.getContainingAttributeGroup() != null) {
                                            return AttributeDecl.this.getContainingAttributeGroup().getComponentAsFunction();
                                        } else {
                                            return EmptySequence.getInstance();
                                        }
                                    default:
                                        return EmptySequence.getInstance();
                                }
                            }
                        };
                        return new CallableFunction(
                                1, scopeFunction, SchemaComponent.COMPONENT_FUNCTION_TYPE);
                    }
                    case "value constraint": {
                        // With neither a fixed nor a default value, this returns an empty sequence
                        // rather than a function.
                        if (AttributeDecl.this.getFixedValue() == null && AttributeDecl.this.getDefaultValue() == null) {
                            return EmptySequence.getInstance();
                        }
                        Callable constraintFunction = new Callable() {
                            @Override
                            public Sequence<?> call(XPathContext context, Sequence[] arguments) throws XPathException {
                                String key = arguments[0].head().getStringValue();
                                switch (key) {
                                    case "class":
                                        return new StringValue("Value Constraint");
                                    case "variety":
                                        // Whenever both are set, fixed takes precedence over
                                        // default for variety, value and lexical form alike.
                                        return new StringValue(
                                                AttributeDecl.this.getFixedValue() != null ? "fixed" : "default");
                                    case "value":
                                        // A default is returned as a plain string, while a fixed
                                        // value is the typed sequence built during validate.
                                        return AttributeDecl.this.getFixedValue() == null ?
                                                new StringValue(AttributeDecl.this.getDefaultValue()) :
                                                AttributeDecl.this.getFixedValue();
                                    case "lexical form":
                                        return new StringValue(AttributeDecl.this.getFixedValue() == null ?
                                                AttributeDecl.this.getDefaultValue() :
                                                AttributeDecl.this.getFixedValueLexicalForm());
                                    default:
                                        return EmptySequence.getInstance();
                                }
                            }
                        };
                        return new CallableFunction(
                                1, constraintFunction, SchemaComponent.COMPONENT_FUNCTION_TYPE);
                    }
                    case "inheritable":
                        return BooleanValue.get(AttributeDecl.this.isInheritable());
                    default:
                        return EmptySequence.getInstance();
                }
            }
        };
        // The outer function has arity one and uses the shared component function type, like the
        // nested scope and constraint functions.
        return new CallableFunction(1, callable, COMPONENT_FUNCTION_TYPE);
    }


}
