// Stand-in for the project's schema compiler and component model, which this repository does not hold: complex types defined in schema documents.
package com.welromex.ee.schema;

import net.sf.saxon.type.SchemaType;

/**
 * Stand-in for a complex type defined in a schema document; the stand-in's compiler makes none.
 */
public abstract class UserComplexType extends SchemaStructure implements SchemaType {

  @Override
  public boolean isComplexType() {
    return true;
  }
}
