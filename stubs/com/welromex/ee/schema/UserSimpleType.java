// Stand-in for the project's schema compiler and component model, which this repository does not hold: simple types defined in schema documents.
package com.welromex.ee.schema;

import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.lib.ConversionRules;
import net.sf.saxon.om.AtomicSequence;
import net.sf.saxon.om.NamePool;
import net.sf.saxon.om.NamespaceResolver;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.type.SchemaException;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;
import net.sf.saxon.type.ValidationException;
import net.sf.saxon.type.ValidationFailure;
import net.sf.saxon.value.AtomicValue;

/**
 * Stand-in for a simple type defined in a schema document: a restriction of a base type by facets.
 */
public abstract class UserSimpleType extends SchemaStructure implements SimpleType, UserSchemaComponent {

  private final StructuredQName name;
  private final SimpleType base;
  private final List<Facet> facets = new ArrayList<>();

  /**
   * @param name The name, or <code>null</code> for an anonymous type.
   * @param base The base type.
   */
  protected UserSimpleType(StructuredQName name, SimpleType base) {
    this.name = name;
    this.base = base;
  }

  /**
   * @param facet A facet of the type.
   */
  public void addFacet(Facet facet) {
    facets.add(facet);
  }

  /**
   * @param kind A class of facet.
   * @return The type's facet of that class, or <code>null</code>.
   */
  public Facet getFacet(Class<? extends Facet> kind) {
    for (Facet facet : facets) {
      if (kind.isInstance(facet)) {
        return facet;
      }
    }
    return null;
  }

  @Override
  public int getFingerprint() {
    return name == null ? -1 : NamePool.getStandardFingerprint(name.getURI(), name.getLocalPart());
  }

  @Override
  public SchemaType getBaseType() {
    return base;
  }

  @Override
  public String getDescription() {
    return name == null ? "an anonymous restriction of " + base.getDescription() : name.getDisplayName();
  }

  @Override
  public SchemaType getBuiltInBaseType() {
    return base.getBuiltInBaseType();
  }

  @Override
  public int getWhitespaceAction() {
    return base.getWhitespaceAction();
  }

  @Override
  public boolean isNamespaceSensitive() {
    return base.isNamespaceSensitive();
  }

  @Override
  public ValidationFailure validateContent(CharSequence value, NamespaceResolver resolver, ConversionRules rules) {
    try {
      getTypedValue(value, resolver, rules);
      return null;
    } catch (ValidationException e) {
      return new ValidationFailure(e.getMessage());
    }
  }

  @Override
  public AtomicSequence getTypedValue(CharSequence value, NamespaceResolver resolver, ConversionRules rules)
      throws ValidationException {
    AtomicSequence typed = base.getTypedValue(value, resolver, rules);
    for (AtomicValue item : typed) {
      for (Facet facet : facets) {
        if (!facet.testAtomicValue(item)) {
          throw new ValidationException("The value \"" + value + "\" does not satisfy the " + facet.getName()
              + " facet of " + getDescription(), null);
        }
      }
    }
    return typed;
  }

  @Override
  public boolean fixup(SchemaCompiler compiler) {
    return true;
  }

  /**
   * @return <code>true</code> if each facet restricts the base type's.
   */
  @Override
  public boolean validate(SchemaCompiler compiler) {
    for (Facet facet : facets) {
      try {
        facet.checkFacetRestriction(this, base, compiler);
      } catch (SchemaException e) {
        compiler.error(e.getMessage(), this);
        return false;
      }
    }
    return true;
  }
}
