// Stand-in for the project's schema compiler and component model, which this repository does not hold: atomic types defined in schema documents.
package com.welromex.ee.schema;

import net.sf.saxon.functions.CallableFunction;
import net.sf.saxon.om.Function;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.type.AtomicType;
import net.sf.saxon.type.SimpleType;
import net.sf.saxon.type.TypeHierarchy;
import net.sf.saxon.type.ValidationException;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.EmptySequence;
import net.sf.saxon.value.StringValue;

/**
 * Stand-in for an atomic type defined in a schema document.
 */
public class UserAtomicType extends UserSimpleType implements AtomicType {

  /**
   * @param name The name, or <code>null</code> for an anonymous type.
   * @param base The base type, an atomic type.
   */
  public UserAtomicType(StructuredQName name, SimpleType base) {
    super(name, base);
  }

  @Override
  public boolean isAtomicType() {
    return true;
  }

  /**
   * The stand-in's values carry no user-defined type: a value matches if it is valid for the type.
   */
  @Override
  public boolean matches(Item item, TypeHierarchy th) {
    try {
      return item instanceof AtomicValue && getTypedValue(item.getStringValue(), null, null) != null;
    } catch (ValidationException e) {
      return false;
    }
  }

  @Override
  public Function getComponentAsFunction() {
    return new CallableFunction(1, (context, arguments) -> {
      switch (arguments[0].head().getStringValue()) {
        case "class":
          return new StringValue("Simple Type Definition");
        case "variety":
          return new StringValue("atomic");
        case "base type definition":
          return getBaseType().getComponentAsFunction();
        default:
          return EmptySequence.getInstance();
      }
    }, COMPONENT_FUNCTION_TYPE);
  }

  @Override
  public String toExportString() {
    return getFingerprint() == -1 ? getBuiltInBaseType().getDescription() : getDescription();
  }
}
