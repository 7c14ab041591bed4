// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.serialize;

import java.util.Properties;

/**
 * Stand-in for the engine's serialization parameters.
 */
public class SerializationProperties {

  private final Properties properties;

  /**
   * @param properties The parameters, by their names in the serialization specification.
   */
  public SerializationProperties(Properties properties) {
    this.properties = properties;
  }

  /**
   * @return The parameters.
   */
  public Properties getProperties() {
    return properties;
  }
}
