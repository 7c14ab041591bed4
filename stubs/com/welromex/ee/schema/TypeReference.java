// Stand-in for the project's schema compiler and component model, which this repository does not hold: references to types.
package com.welromex.ee.schema;

import com.welromex.config.EnterpriseConfiguration;

import net.sf.saxon.s9api.Location;

/**
 * Stand-in for a reference to a type by the fingerprint of its name.
 */
public class TypeReference extends SimpleComponentReference {

  /**
   * @param fingerprint The fingerprint of the name of the type.
   * @param config      The configuration.
   * @param location    Where the reference is, or <code>null</code>.
   */
  public TypeReference(int fingerprint, EnterpriseConfiguration config, Location location) {
    setConfiguration(config);
    setLocation(location);
    setFingerprint(fingerprint);
    symbolSpace = PreparedSchema.TYPE_SPACE;
  }
}
