// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

import net.sf.saxon.s9api.Location;
import net.sf.saxon.type.SimpleType;

/**
 * Stand-in for the engine's attribute of an element: a name, a type, a value and properties.
 */
public class AttributeInfo {

  private final NodeName name;
  private final SimpleType type;
  private final String value;
  private final int properties;

  /**
   * @param name       The name.
   * @param type       The type.
   * @param value      The value.
   * @param location   Where it is.
   * @param properties Its properties.
   */
  public AttributeInfo(NodeName name, SimpleType type, String value, Location location, int properties) {
    this.name = name;
    this.type = type;
    this.value = value;
    this.properties = properties;
  }

  /**
   * @return The name.
   */
  public NodeName getNodeName() {
    return name;
  }

  /**
   * @return The type.
   */
  public SimpleType getType() {
    return type;
  }

  /**
   * @return The value.
   */
  public String getValue() {
    return value;
  }

  /**
   * @return The properties.
   */
  public int getProperties() {
    return properties;
  }
}
