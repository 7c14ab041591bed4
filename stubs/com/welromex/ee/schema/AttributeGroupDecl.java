// Stand-in for the project's schema compiler and component model, which this repository does not hold: attribute groups.
package com.welromex.ee.schema;

import net.sf.saxon.type.SchemaComponent;

/**
 * Stand-in for an attribute group defined in a schema document; the stand-in's compiler makes none.
 */
public abstract class AttributeGroupDecl extends SchemaStructure implements SchemaComponent {
}
