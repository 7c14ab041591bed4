// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.type;

import net.sf.saxon.functions.CallableFunction;
import net.sf.saxon.lib.NamespaceConstant;
import net.sf.saxon.om.Function;
import net.sf.saxon.om.NamePool;
import net.sf.saxon.value.EmptySequence;
import net.sf.saxon.value.StringValue;

/**
 * Stand-in for the engine's type xs:untyped, of elements that were not validated.
 */
public final class Untyped implements SchemaType {

  private static final Untyped INSTANCE = new Untyped();

  private Untyped() {
  }

  /**
   * @return The type xs:untyped.
   */
  public static Untyped getInstance() {
    return INSTANCE;
  }

  @Override
  public int getFingerprint() {
    return NamePool.getStandardFingerprint(NamespaceConstant.SCHEMA, "untyped");
  }

  /**
   * @return <code>null</code>: the stand-in has no xs:anyType above it.
   */
  @Override
  public SchemaType getBaseType() {
    return null;
  }

  @Override
  public boolean isComplexType() {
    return true;
  }

  @Override
  public String getDescription() {
    return "xs:untyped";
  }

  @Override
  public Function getComponentAsFunction() {
    return new CallableFunction(1, (context, arguments) -> "class".equals(arguments[0].head().getStringValue())
        ? new StringValue("Complex Type Definition") : EmptySequence.getInstance(), COMPONENT_FUNCTION_TYPE);
  }
}
