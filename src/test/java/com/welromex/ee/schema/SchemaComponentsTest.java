/*
 * Checks schema components without loading a schema document. Attribute declarations are fixed up
 * and validated, a fixed value is normalized and tested, attribute uses are resolved by name
 * against a declaration, and the xml:id and xs:ID rules are applied for each schema version. A
 * serialized model and the XPath function view of a component are also checked, along with
 * enumeration and explicitTimezone facets. Every compiler made in one test reports into the same
 * error list, so the tests check messages by the order they were reported.
 */
package com.welromex.ee.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welromex.config.EnterpriseConfiguration;

import java.io.StringWriter;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.om.Function;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.s9api.XmlProcessingError;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.SchemaException;
import net.sf.saxon.type.SimpleType;
import net.sf.saxon.value.IntegerValue;
import net.sf.saxon.value.StringValue;

import org.junit.jupiter.api.Test;

/**
 * Schema components: attribute declarations and uses, facets.
 */
class SchemaComponentsTest {

  private final EnterpriseConfiguration config = new EnterpriseConfiguration();
  /**
   * Shared by all compilers in a test, so errors build up across them; a later check on
   * errors.get(1) relies on the earlier error being at index 0.
   */
  private final List<XmlProcessingError> errors = new ArrayList<>();

  private SchemaCompiler compiler(int version) {
    // The version is 10 or 11 in these tests; the xs:ID default rule applies only under 10.
    return new SchemaCompiler(config, version, errors::add);
  }

  private AttributeDecl declaration(StructuredQName name, SimpleType type) {
    // A declaration built with true here serializes with global="true".
    AttributeDecl decl = new AttributeDecl(config, true);
    decl.setAttributeName(name);
    decl.setSimpleType(type);
    return decl;
  }

  /**
   * The leading and trailing spaces, and the string typing, are left for fixup and validate to
   * normalize to the integer 5.
   */
  private AttributeDecl fixedFive() {
    AttributeDecl decl = declaration(new StructuredQName("", "", "size"), BuiltInAtomicType.INTEGER);
    decl.setFixedValueLexicalForm(" 5 ");
    decl.setFixedValue(new StringValue(" 5 "));
    return decl;
  }

  /**
   * Calls the component, viewed as an XPath function, with the property name as its single
   * argument.
   */
  private Sequence<?> property(Function component, String name) throws Exception {
    return component.call(config.getConversionContext(), new Sequence[] {new StringValue(name)});
  }

  @Test
  void aFixedIntegerIsNormalizedTypedAndTested() throws Exception {
    AttributeDecl decl = fixedFive();
    SchemaCompiler compiler = compiler(11);
    // fixup runs before validate; together they turn the raw fixed value into the typed one
    // checked below.
    assertTrue(decl.fixup(compiler));
    assertTrue(decl.validate(compiler));
    assertEquals("5", decl.getFixedValueLexicalForm());
    assertEquals(new IntegerValue(BigInteger.valueOf(5)), decl.getFixedValue());
    assertTrue(decl.testFixedValue("5", null));
    // Fixed values are compared as integers, so "05" equals 5 while "6" does not.
    assertTrue(decl.testFixedValue("05", null));
    assertFalse(decl.testFixedValue("6", null));

    StringWriter model = new StringWriter();
    decl.serialize(new SchemaModelSerializer(model));
    assertEquals("<attribute id=\"C0\" name=\"size\" type=\"xs:integer\" global=\"true\" inheritable=\"false\">"
        + "<fixed lexicalForm=\"5\"><item kind=\"8\" value=\"5\"></item></fixed></attribute>", model.toString());
    // The value constraint is itself a function-valued component, asked in turn for its variety.
    Function constraint = (Function) property(decl.getComponentAsFunction(), "value constraint");
    assertEquals("fixed", property(constraint, "variety").head().getStringValue());
    assertEquals("size", property(decl.getComponentAsFunction(), "name").head().getStringValue());
    // None of the steps above reported an error.
    assertTrue(errors.isEmpty());
  }

  /** A use that refers by name to the declaration, a global one of the compiler's schema. */
  private AttributeUse use(AttributeDecl decl, SchemaCompiler compiler) {
    // Registered under the declaration's own name in the attribute space, so the use can find it
    // by name when it is validated.
    compiler.getPreparedSchema().addComponent(PreparedSchema.ATTRIBUTE_SPACE, decl.getComponentName(), decl);
    AttributeUse use = new AttributeUse(config);
    use.setTargetComponentName(decl.getComponentName());
    return use;
  }

  @Test
  void aUseMustKeepTheFixedValueOfItsDeclaration() throws Exception {
    SchemaCompiler compiler = compiler(11);
    AttributeUse six = use(fixedFive(), compiler);
    six.setFixedValueLexicalForm("6");
    six.setFixedValue(new StringValue("6"));
    assertFalse(six.validate(compiler));
    assertEquals("The attribute reference @size and the corresponding declaration have different fixed values",
        errors.get(0).getMessage());

    compiler = compiler(11);
    AttributeUse withDefault = use(fixedFive(), compiler);
    withDefault.setDefaultValue("5");
    assertFalse(withDefault.validate(compiler));
    // Only the end of this message is checked.
    assertTrue(errors.get(1).getMessage().endsWith("cannot have a default value if the attribute declaration has a fixed value"));

    compiler = compiler(11);
    AttributeUse same = use(fixedFive(), compiler);
    same.setFixedValueLexicalForm("05");
    same.setFixedValue(new StringValue("05"));
    // "05" and the declaration's " 5 " are the same integer, so the use validates and adds no
    // error, which leaves the count at 2.
    assertTrue(same.validate(compiler));
    assertTrue(same.testFixedValue("5", null));
    assertEquals(2, errors.size());
    // A use that names no declaration does not validate.
    assertFalse(new AttributeUse(config).validate(compiler));
  }

  @Test
  void xmlIdMustBeAnIdAndAnIdHasNoDefaultInXsd10() throws Exception {
    AttributeDecl xmlId = declaration(new StructuredQName("xml", "http://www.w3.org/XML/1998/namespace", "id"),
        BuiltInAtomicType.STRING);
    // xml:id declared as xs:string breaks the rule that it must be xs:ID.
    assertFalse(xmlId.validate(compiler(11)));
    assertEquals("If the xml:id attribute is used, it must be of type xs:ID", errors.get(0).getMessage());

    AttributeDecl id = declaration(new StructuredQName("", "", "key"), BuiltInAtomicType.ID);
    id.setDefaultValue("a1");
    // Under version 10 a default value on an xs:ID attribute is an error.
    assertFalse(id.validate(compiler(10)));
    assertEquals("An attribute of type xs:ID must have no fixed or default value", errors.get(1).getMessage());
    // Under version 11 the same declaration passes and reports nothing, so the count stays at 2.
    assertTrue(id.validate(compiler(11)));
    assertEquals(2, errors.size());
  }

  @Test
  void enumerationAndExplicitTimezoneFacets() throws Exception {
    EnumerationFacetSet enumeration = new EnumerationFacetSet();
    enumeration.addEnumerationValue(new StringValue("a"), "a");
    enumeration.addEnumerationValue(new StringValue("b"), "b");
    // Only values listed by addEnumerationValue pass.
    assertTrue(enumeration.testAtomicValue(new StringValue("b")));
    assertFalse(enumeration.testAtomicValue(new StringValue("c")));

    ExplicitTimezoneFacet timezone = new ExplicitTimezoneFacet();
    timezone.setValue("required");
    // An xs:string, not an xs:date, so neither timezone setting accepts it.
    StringValue date = new StringValue("2024-01-31");
    // A date typed from a lexical form without a timezone fails when a timezone is required; the
    // same date with Z passes.
    assertFalse(timezone.testAtomicValue((net.sf.saxon.value.AtomicValue) BuiltInAtomicType.DATE.getTypedValue("2024-01-31", null, null)));
    assertTrue(timezone.testAtomicValue((net.sf.saxon.value.AtomicValue) BuiltInAtomicType.DATE.getTypedValue("2024-01-31Z", null, null)));
    assertFalse(timezone.testAtomicValue(date));
    timezone.setValue("prohibited");
    assertTrue(timezone.testAtomicValue((net.sf.saxon.value.AtomicValue) BuiltInAtomicType.DATE.getTypedValue("2024-01-31", null, null)));
    assertFalse(timezone.testAtomicValue(date));
    // Only recognised setting names are accepted; any other value throws.
    assertThrows(SchemaException.class, () -> timezone.setValue("sometimes"));

    UserAtomicType required = new UserAtomicType(new StructuredQName("", "", "stamped"), BuiltInAtomicType.DATE);
    ExplicitTimezoneFacet requiredFacet = new ExplicitTimezoneFacet();
    requiredFacet.setValue("required");
    required.addFacet(requiredFacet);
    ExplicitTimezoneFacet optional = new ExplicitTimezoneFacet();
    optional.setValue("optional");
    // The derived type has no name and restricts the type whose timezone is required.
    UserAtomicType derived = new UserAtomicType(null, required);
    for (SimpleType base : new SimpleType[] {required, BuiltInAtomicType.DATE_TIME_STAMP}) {
      // The base type is passed in explicitly, so the same optional facet is checked against both
      // the user type and the built-in dateTimeStamp, where a timezone is likewise required.
      SchemaException e = assertThrows(SchemaException.class, () -> optional.checkFacetRestriction(derived, base, compiler(11)));
      assertEquals("The explicitTimezone is required in the base type so it must be required in the derived type", e.getMessage());
    }
    // validateContent reports the failure as a result, and the message names the facet and the
    // type.
    assertEquals("The value \"2024-01-31\" does not satisfy the explicitTimezone facet of stamped",
        required.validateContent("2024-01-31", null, null).getMessage());
  }
}
