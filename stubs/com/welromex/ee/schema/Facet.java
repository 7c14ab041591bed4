// Stand-in for the project's schema compiler and component model, which this repository does not hold: facets of simple types.
package com.welromex.ee.schema;

import net.sf.saxon.om.Function;
import net.sf.saxon.type.SchemaException;
import net.sf.saxon.type.SimpleType;
import net.sf.saxon.value.AtomicValue;

/**
 * Stand-in for a facet that restricts the values of a simple type.
 */
public abstract class Facet {

  private boolean fixed;

  /**
   * @return The name of the facet.
   */
  public abstract String getName();

  /**
   * @return The value of the facet, as written.
   */
  public abstract String getValue();

  /**
   * @param fixed <code>true</code> if a type derived from this one may not change the facet.
   */
  public void setFixed(boolean fixed) {
    this.fixed = fixed;
  }

  /**
   * @return <code>true</code> if a type derived from this one may not change the facet.
   */
  public boolean isFixed() {
    return fixed;
  }

  /**
   * @param type     The type that has the facet.
   * @param base     Its base type.
   * @param compiler The schema compiler.
   * @throws SchemaException If the facet does not restrict the base type's.
   */
  public abstract void checkFacetRestriction(UserSimpleType type, SimpleType base, SchemaCompiler compiler)
      throws SchemaException;

  /**
   * @param value A value of the type.
   * @return <code>true</code> if the facet allows it.
   */
  public abstract boolean testAtomicValue(AtomicValue value);

  /**
   * @return A function giving the properties of the facet by name.
   */
  public abstract Function getFacetAsFunctionItem();
}
