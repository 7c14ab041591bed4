// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.type;

import net.sf.saxon.lib.ConversionRules;
import net.sf.saxon.om.AtomicSequence;
import net.sf.saxon.om.NamespaceResolver;

/**
 * Stand-in for the engine's simple type: its lexical values are checked and typed.
 */
public interface SimpleType extends SchemaType {

  @Override
  default boolean isComplexType() {
    return false;
  }

  /**
   * @return The built-in type it is derived from, or itself if built in.
   */
  SchemaType getBuiltInBaseType();

  /**
   * @return How whitespace is normalized, as in {@link net.sf.saxon.value.Whitespace}.
   */
  int getWhitespaceAction();

  /**
   * @return <code>true</code> for a type whose values hold namespace URIs, such as xs:QName.
   */
  boolean isNamespaceSensitive();

  /**
   * @return <code>true</code> for an atomic type.
   */
  boolean isAtomicType();

  /**
   * @param value    A lexical value, whitespace normalized.
   * @param resolver Resolves the prefixes of a QName.
   * @param rules    The conversion rules.
   * @return <code>null</code> if it is valid, else why not.
   */
  ValidationFailure validateContent(CharSequence value, NamespaceResolver resolver, ConversionRules rules);

  /**
   * @param value    A lexical value.
   * @param resolver Resolves the prefixes of a QName.
   * @param rules    The conversion rules.
   * @return Its typed value.
   * @throws ValidationException If it is not valid.
   */
  AtomicSequence getTypedValue(CharSequence value, NamespaceResolver resolver, ConversionRules rules)
      throws ValidationException;
}
