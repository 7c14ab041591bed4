// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.type;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.function.Function;

import net.sf.saxon.functions.CallableFunction;
import net.sf.saxon.lib.ConversionRules;
import net.sf.saxon.lib.NamespaceConstant;
import net.sf.saxon.om.AtomicSequence;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NamePool;
import net.sf.saxon.om.NamespaceResolver;
import net.sf.saxon.om.NamespaceUri;
import net.sf.saxon.value.AnyURIValue;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.DateTimeValue;
import net.sf.saxon.value.DateValue;
import net.sf.saxon.value.DecimalValue;
import net.sf.saxon.value.DoubleValue;
import net.sf.saxon.value.EmptySequence;
import net.sf.saxon.value.IntegerValue;
import net.sf.saxon.value.QNameValue;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.UntypedAtomicValue;
import net.sf.saxon.value.Whitespace;

/**
 * Stand-in for the engine's built-in atomic types: the kinds of value the stand-in has, each with
 * its base type, whitespace rule and lexical space.
 */
public final class BuiltInAtomicType implements AtomicType, SimpleType {

  private static final String NCNAME_PATTERN = "[\\p{L}_][\\p{L}\\p{N}._-]*";
  private static final String TIMEZONE = "(Z|[+-]\\d\\d:\\d\\d)";
  /**
   * Month and day are only checked as two digits here, so a month of 13 or a day of 45 matches in
   * this stub, whereas Saxon rejects such a date.
   */
  private static final String DATE_PART = "-?\\d{4,}-\\d\\d-\\d\\d";
  private static final String TIME_PART = "T\\d\\d:\\d\\d:\\d\\d(\\.\\d+)?";

  /** Any atomic type. */
  public static final BuiltInAtomicType ANY_ATOMIC = new BuiltInAtomicType("anyAtomicType", UType.ANY_ATOMIC, null,
      Whitespace.PRESERVE, "(?s).*", UntypedAtomicValue::new);
  /** xs:string. */
  public static final BuiltInAtomicType STRING = new BuiltInAtomicType("string", UType.STRING, ANY_ATOMIC,
      Whitespace.PRESERVE, "(?s).*", StringValue::new);
  /** xs:untypedAtomic. */
  public static final BuiltInAtomicType UNTYPED_ATOMIC = new BuiltInAtomicType("untypedAtomic", UType.UNTYPED_ATOMIC,
      ANY_ATOMIC, Whitespace.PRESERVE, "(?s).*", UntypedAtomicValue::new);
  /** xs:anyURI. */
  public static final BuiltInAtomicType ANY_URI = new BuiltInAtomicType("anyURI", UType.ANY_URI, ANY_ATOMIC,
      Whitespace.COLLAPSE, "(?s).*", AnyURIValue::new);
  /** xs:NCName. */
  public static final BuiltInAtomicType NCNAME = new BuiltInAtomicType("NCName", UType.STRING, STRING,
      Whitespace.COLLAPSE, NCNAME_PATTERN, StringValue::new);
  /** xs:ID. */
  public static final BuiltInAtomicType ID = new BuiltInAtomicType("ID", UType.STRING, NCNAME, Whitespace.COLLAPSE,
      NCNAME_PATTERN, StringValue::new);
  /** xs:decimal. */
  public static final BuiltInAtomicType DECIMAL = new BuiltInAtomicType("decimal", UType.DECIMAL.union(UType.INTEGER),
      ANY_ATOMIC, Whitespace.COLLAPSE, "[+-]?(\\d+(\\.\\d*)?|\\.\\d+)", s -> new DecimalValue(new BigDecimal(s)));
  /** xs:integer. */
  public static final BuiltInAtomicType INTEGER = new BuiltInAtomicType("integer", UType.INTEGER, DECIMAL,
      Whitespace.COLLAPSE, "[+-]?\\d+", s -> new IntegerValue(new BigInteger(s)));
  /** xs:double. */
  public static final BuiltInAtomicType DOUBLE = new BuiltInAtomicType("double", UType.DOUBLE, ANY_ATOMIC,
      Whitespace.COLLAPSE, "[+-]?((\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?|INF)|NaN", s -> new DoubleValue(Double.parseDouble(s.replace("INF", "Infinity"))));
  /** xs:boolean. */
  public static final BuiltInAtomicType BOOLEAN = new BuiltInAtomicType("boolean", UType.BOOLEAN, ANY_ATOMIC,
      Whitespace.COLLAPSE, "true|false|1|0", s -> BooleanValue.get(s.equals("true") || s.equals("1")));
  /** xs:date. */
  public static final BuiltInAtomicType DATE = new BuiltInAtomicType("date", UType.DATE, ANY_ATOMIC, Whitespace.COLLAPSE,
      DATE_PART + TIMEZONE + "?", DateValue::new);
  /** xs:dateTime. */
  public static final BuiltInAtomicType DATE_TIME = new BuiltInAtomicType("dateTime", UType.DATE_TIME, ANY_ATOMIC,
      Whitespace.COLLAPSE, DATE_PART + TIME_PART + TIMEZONE + "?", DateTimeValue::makeDateTimeValue);
  /** xs:dateTimeStamp: a date and time with a timezone. */
  public static final BuiltInAtomicType DATE_TIME_STAMP = new BuiltInAtomicType("dateTimeStamp", UType.DATE_TIME,
      DATE_TIME, Whitespace.COLLAPSE, DATE_PART + TIME_PART + TIMEZONE, DateTimeValue::makeDateTimeValue);
  /** xs:QName: its prefix is resolved when a value is typed. */
  public static final BuiltInAtomicType QNAME = new BuiltInAtomicType("QName", UType.QNAME, ANY_ATOMIC,
      Whitespace.COLLAPSE, "(" + NCNAME_PATTERN + ":)?" + NCNAME_PATTERN, null);

  private final String localName;
  private final UType uType;
  private final BuiltInAtomicType base;
  private final int whitespace;
  private final String lexicalSpace;
  private final Function<String, AtomicValue> make;

  private BuiltInAtomicType(String localName, UType uType, BuiltInAtomicType base, int whitespace, String lexicalSpace,
      Function<String, AtomicValue> make) {
    this.localName = localName;
    this.uType = uType;
    this.base = base;
    this.whitespace = whitespace;
    this.lexicalSpace = lexicalSpace;
    this.make = make;
  }

  /**
   * @return The kinds of value of the type.
   */
  public UType getUType() {
    return uType;
  }

  @Override
  public boolean matches(Item item, TypeHierarchy th) {
    // Matching goes only by kind of value in this stub, so any xs:string matches xs:NCName and
    // xs:ID, and a dateTime without timezone matches xs:dateTimeStamp, whereas Saxon checks the
    // value's type annotation.
    return item instanceof AtomicValue && uType.subsumes(((AtomicValue) item).getUType());
  }

  @Override
  public int getFingerprint() {
    return NamePool.getStandardFingerprint(NamespaceConstant.SCHEMA, localName);
  }

  @Override
  public SchemaType getBaseType() {
    return base == null ? AnySimpleType.getInstance() : base;
  }

  @Override
  public String getDescription() {
    return "xs:" + localName;
  }

  @Override
  public SchemaType getBuiltInBaseType() {
    return this;
  }

  @Override
  public int getWhitespaceAction() {
    return whitespace;
  }

  @Override
  public boolean isNamespaceSensitive() {
    return this == QNAME;
  }

  @Override
  public boolean isAtomicType() {
    return true;
  }

  @Override
  public ValidationFailure validateContent(CharSequence value, NamespaceResolver resolver, ConversionRules rules) {
    // No whitespace is collapsed before this match, so " 12 " fails for xs:integer when validated
    // directly in this stub, whereas Saxon's validation trims it first; getTypedValue does
    // normalize before calling here.
    if (!value.toString().matches(lexicalSpace)) {
      return new ValidationFailure("The value \"" + value + "\" is not a valid " + getDescription());
    }
    if (this == QNAME) {
      String prefix = value.toString().contains(":") ? value.toString().substring(0, value.toString().indexOf(':')) : "";
      if (resolver == null || resolver.getURIForPrefix(prefix, true) == null) {
        return new ValidationFailure("The prefix of \"" + value + "\" is not declared");
      }
    }
    return null;
  }

  @Override
  public AtomicSequence getTypedValue(CharSequence value, NamespaceResolver resolver, ConversionRules rules)
      throws ValidationException {
    String normalized = Whitespace.applyWhitespaceNormalization(whitespace, value).toString();
    ValidationFailure failure = validateContent(normalized, resolver, rules);
    if (failure != null) {
      throw new ValidationException(failure.getMessage(), null);
    }
    if (this == QNAME) {
      int colon = normalized.indexOf(':');
      String prefix = colon < 0 ? "" : normalized.substring(0, colon);
      NamespaceUri uri = resolver.getURIForPrefix(prefix, true);
      return new QNameValue(prefix, uri, normalized.substring(colon + 1));
    }
    return make.apply(normalized);
  }

  /**
   * @return A function giving the class, name, target namespace and variety of the type.
   */
  @Override
  public net.sf.saxon.om.Function getComponentAsFunction() {
    return new CallableFunction(1, (context, arguments) -> {
      // Only class, name, target namespace and variety are answered in this stub; Saxon's
      // component function also gives properties such as base type definition and primitive type
      // definition.
      switch (arguments[0].head().getStringValue()) {
        case "class":
          return new StringValue("Simple Type Definition");
        case "name":
          return new StringValue(localName);
        case "target namespace":
          return new AnyURIValue(NamespaceConstant.SCHEMA);
        case "variety":
          return new StringValue("atomic");
        default:
          return EmptySequence.getInstance();
      }
    }, COMPONENT_FUNCTION_TYPE);
  }

  @Override
  public String toExportString() {
    return getDescription();
  }
}
