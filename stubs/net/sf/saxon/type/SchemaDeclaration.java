// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.type;

/**
 * Stand-in for the engine's declaration of an element or attribute in a schema.
 */
public interface SchemaDeclaration extends SchemaComponent {

  /**
   * @return The type of the element or attribute.
   * @throws MissingComponentException If the type is not in the schema.
   */
  SchemaType getType() throws MissingComponentException;

  /**
   * @return <code>true</code> if an element may be nil.
   */
  boolean isNillable();
}
