// Stand-in for the project's schema compiler and component model, which this repository does not hold: components read from schema documents.
package com.welromex.ee.schema;

import net.sf.saxon.type.MissingComponentException;
import net.sf.saxon.type.SchemaComponent;
import net.sf.saxon.type.SchemaException;

/**
 * Stand-in for a component read from a schema document: its references are resolved, then it is checked.
 */
public interface UserSchemaComponent extends SchemaComponent {

  /**
   * @param compiler The schema compiler.
   * @return <code>true</code> if its references were resolved.
   * @throws SchemaException          An error in the schema.
   * @throws MissingComponentException A component referred to is not there.
   */
  boolean fixup(SchemaCompiler compiler) throws SchemaException, MissingComponentException;

  /**
   * @param compiler The schema compiler.
   * @return <code>true</code> if it is valid.
   * @throws SchemaException An error in the schema.
   */
  boolean validate(SchemaCompiler compiler) throws SchemaException;
}
