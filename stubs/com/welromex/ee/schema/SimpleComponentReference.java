// Stand-in for the project's schema compiler and component model, which this repository does not hold: references to global components.
package com.welromex.ee.schema;

import net.sf.saxon.om.NamePool;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.type.MissingComponentException;
import net.sf.saxon.type.SchemaComponent;

/**
 * Stand-in for a reference to a global component by its symbol space and name, resolved through
 * the schema being compiled.
 */
public abstract class SimpleComponentReference extends SchemaStructure {

  /** The component referred to, once resolved. */
  protected SchemaComponent target;
  /** The symbol space of the name: types, elements, attributes. */
  protected int symbolSpace;
  private StructuredQName name;
  private int fingerprint = -1;

  /**
   * @param name The name of the component referred to.
   */
  public void setTargetComponentName(StructuredQName name) {
    this.name = name;
    this.fingerprint = NamePool.getStandardFingerprint(name.getURI(), name.getLocalPart());
  }

  /**
   * @param fingerprint The fingerprint of the name of the component referred to.
   */
  void setFingerprint(int fingerprint) {
    this.fingerprint = fingerprint;
  }

  /**
   * @return The name of the component referred to.
   */
  public StructuredQName getTargetComponentName() {
    return name;
  }

  /**
   * @param target The component referred to.
   */
  public void setTarget(SchemaComponent target) {
    this.target = target;
  }

  /**
   * @return The component referred to.
   * @throws MissingComponentException If it has not been resolved.
   */
  public SchemaComponent getTarget() throws MissingComponentException {
    if (target == null) {
      throw new MissingComponentException("The component " + (name == null ? "#" + fingerprint : name.getDisplayName())
          + " is not in the schema");
    }
    return target;
  }

  /**
   * @return <code>true</code> once the component referred to is known.
   */
  public boolean isResolved() {
    return target != null;
  }

  /**
   * Looks the component up in the schema being compiled, unless it is known.
   *
   * @param compiler The schema compiler.
   */
  public void tryToResolve(SchemaCompiler compiler) {
    if (target == null) {
      target = compiler.getPreparedSchema().getComponent(symbolSpace, fingerprint);
    }
  }
}
