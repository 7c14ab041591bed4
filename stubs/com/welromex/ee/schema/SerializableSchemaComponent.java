// Stand-in for the project's schema compiler and component model, which this repository does not hold: components written to a schema model.
package com.welromex.ee.schema;

import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for a component that is written to the schema model that an export holds.
 */
public interface SerializableSchemaComponent {

  /**
   * @param serializer Where it is written.
   * @throws XPathException If writing fails.
   */
  void serialize(SchemaModelSerializer serializer) throws XPathException;
}
