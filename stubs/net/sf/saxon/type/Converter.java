// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.type;

import net.sf.saxon.lib.ConversionRules;
import net.sf.saxon.value.AtomicValue;

/**
 * Stand-in for the engine's conversion of atomic values: by the string value, as a cast from a string.
 */
public final class Converter {

  private Converter() {
  }

  /**
   * @param value  A value.
   * @param target The type to convert it to: a simple atomic type.
   * @param rules  The conversion rules.
   * @return The value of the target type.
   * @throws ValidationException If the string value is not valid for the type.
   */
  public static AtomicValue convert(AtomicValue value, AtomicType target, ConversionRules rules) throws ValidationException {
    return (AtomicValue) ((SimpleType) target).getTypedValue(value.getStringValue(), null, rules);
  }
}
