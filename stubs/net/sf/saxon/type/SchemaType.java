// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.type;

/**
 * Stand-in for the engine's schema type, which annotates elements and attributes.
 */
public interface SchemaType extends SchemaComponent {

  /**
   * @return The fingerprint of its name, or -1 for an anonymous type.
   */
  int getFingerprint();

  /**
   * @return The type it is derived from, or <code>null</code> for xs:anyType.
   */
  SchemaType getBaseType();

  /**
   * @return <code>true</code> for a complex type.
   */
  boolean isComplexType();

  /**
   * @return The type in words.
   */
  String getDescription();
}
