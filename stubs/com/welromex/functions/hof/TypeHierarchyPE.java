// Stand-in for the project's Professional Edition type hierarchy, which this repository does not hold.
package com.welromex.functions.hof;

import net.sf.saxon.Configuration;
import net.sf.saxon.type.TypeHierarchy;

/**
 * Stand-in for the type hierarchy of the Professional Edition: the base hierarchy.
 */
public class TypeHierarchyPE extends TypeHierarchy {

  /**
   * @param config The configuration.
   */
  public TypeHierarchyPE(Configuration config) {
    super(config);
  }
}
