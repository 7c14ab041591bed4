// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.type;

import net.sf.saxon.functions.CallableFunction;
import net.sf.saxon.lib.ConversionRules;
import net.sf.saxon.lib.NamespaceConstant;
import net.sf.saxon.om.AtomicSequence;
import net.sf.saxon.om.Function;
import net.sf.saxon.om.NamePool;
import net.sf.saxon.om.NamespaceResolver;
import net.sf.saxon.value.EmptySequence;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.UntypedAtomicValue;
import net.sf.saxon.value.Whitespace;

/**
 * Stand-in for the engine's type xs:anySimpleType: any string, typed as xs:untypedAtomic.
 */
public final class AnySimpleType implements SimpleType {

  private static final AnySimpleType INSTANCE = new AnySimpleType();

  private AnySimpleType() {
  }

  /**
   * @return The type xs:anySimpleType.
   */
  public static AnySimpleType getInstance() {
    return INSTANCE;
  }

  @Override
  public int getFingerprint() {
    return NamePool.getStandardFingerprint(NamespaceConstant.SCHEMA, "anySimpleType");
  }

  /**
   * @return <code>null</code>: the stand-in has no xs:anyType above it.
   */
  @Override
  public SchemaType getBaseType() {
    return null;
  }

  @Override
  public String getDescription() {
    return "xs:anySimpleType";
  }

  @Override
  public SchemaType getBuiltInBaseType() {
    return this;
  }

  @Override
  public int getWhitespaceAction() {
    return Whitespace.PRESERVE;
  }

  @Override
  public boolean isNamespaceSensitive() {
    return false;
  }

  @Override
  public boolean isAtomicType() {
    return false;
  }

  @Override
  public ValidationFailure validateContent(CharSequence value, NamespaceResolver resolver, ConversionRules rules) {
    return null;
  }

  @Override
  public AtomicSequence getTypedValue(CharSequence value, NamespaceResolver resolver, ConversionRules rules) {
    return new UntypedAtomicValue(value.toString());
  }

  @Override
  public Function getComponentAsFunction() {
    // Only the property class is answered in this stub, and any other name gives an empty
    // sequence, whereas Saxon's component function also gives properties such as name and variety.
    return new CallableFunction(1, (context, arguments) -> "class".equals(arguments[0].head().getStringValue())
        ? new StringValue("Simple Type Definition") : EmptySequence.getInstance(), COMPONENT_FUNCTION_TYPE);
  }
}
