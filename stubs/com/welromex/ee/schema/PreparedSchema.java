// Stand-in for the project's schema compiler and component model, which this repository does not hold: a compiled schema.
package com.welromex.ee.schema;

import com.welromex.config.EnterpriseConfiguration;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.sf.saxon.om.NamePool;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.type.SchemaComponent;
import net.sf.saxon.type.SchemaDeclaration;

/**
 * Stand-in for a compiled schema: its global components by symbol space and name, and the
 * namespaces they are in.
 */
public class PreparedSchema {

  /** The symbol space of types. */
  public static final int TYPE_SPACE = 800;
  /** The symbol space of element declarations. */
  public static final int ELEMENT_SPACE = 801;
  /** The symbol space of attribute declarations. */
  public static final int ATTRIBUTE_SPACE = 802;

  private final Map<Long, SchemaComponent> components = new HashMap<>();
  private final Set<String> namespaces = new HashSet<>();

  /**
   * @param config The configuration.
   */
  public PreparedSchema(EnterpriseConfiguration config) {
  }

  /**
   * @param symbolSpace The symbol space of the name.
   * @param name        The name.
   * @param component   A global component of that name.
   */
  public void addComponent(int symbolSpace, StructuredQName name, SchemaComponent component) {
    components.put(key(symbolSpace, NamePool.getStandardFingerprint(name.getURI(), name.getLocalPart())), component);
    namespaces.add(name.getURI());
  }

  private static long key(int symbolSpace, int fingerprint) {
    return (long) symbolSpace << 32 | fingerprint;
  }

  /**
   * @param symbolSpace The symbol space of a name.
   * @param fingerprint The fingerprint of the name.
   * @return The global component of that name, or <code>null</code>.
   */
  public SchemaComponent getComponent(int symbolSpace, int fingerprint) {
    return components.get(key(symbolSpace, fingerprint));
  }

  /**
   * @param fingerprint The name of an element.
   * @return Its global declaration, or <code>null</code>.
   */
  public SchemaDeclaration getElementDeclaration(int fingerprint) {
    return (SchemaDeclaration) getComponent(ELEMENT_SPACE, fingerprint);
  }

  /**
   * @return The namespaces of the components.
   */
  public Set<String> getTargetNamespaces() {
    return namespaces;
  }

  /**
   * Resolves a reference, reporting a component that is not there.
   *
   * @param reference A reference.
   * @param compiler  The schema compiler.
   * @param optional  <code>true</code> if a missing component is no error.
   * @return The component referred to, or <code>null</code>.
   */
  public static SchemaComponent validateReference(SimpleComponentReference reference, SchemaCompiler compiler,
      boolean optional) {
    reference.tryToResolve(compiler);
    if (reference.isResolved()) {
      return reference.target;
    }
    if (!optional) {
      StructuredQName name = reference.getTargetComponentName();
      compiler.error("The component " + (name == null ? "referred to" : name.getDisplayName()) + " is not in the schema",
          null);
    }
    return null;
  }
}
