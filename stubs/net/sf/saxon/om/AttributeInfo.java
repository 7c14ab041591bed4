// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

/**
 * Stand-in for the engine's attribute of an element: a name and a value.
 */
public class AttributeInfo {

  private final NodeName name;
  private final String value;

  /**
   * @param name  The name.
   * @param value The value.
   */
  public AttributeInfo(NodeName name, String value) {
    this.name = name;
    this.value = value;
  }

  /**
   * @return The name.
   */
  public NodeName getNodeName() {
    return name;
  }

  /**
   * @return The value.
   */
  public String getValue() {
    return value;
  }
}
