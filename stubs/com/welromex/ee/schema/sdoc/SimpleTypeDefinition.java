// Stand-in for the project's schema compiler and component model, which this repository does not hold: simple type definitions read from schema documents.
package com.welromex.ee.schema.sdoc;

import net.sf.saxon.type.SimpleType;

/**
 * Stand-in for the definition of a simple type as read from a schema document, before the type it
 * defines is made; the stand-in's compiler makes none.
 */
public abstract class SimpleTypeDefinition implements SimpleType {

  /**
   * @return The type it defines.
   */
  public abstract SimpleType getSimpleType();
}
