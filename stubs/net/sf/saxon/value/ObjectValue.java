// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.value;

import net.sf.saxon.om.Item;

/**
 * Stand-in for the engine's item that wraps a Java object.
 *
 * @param <T> The type of the object.
 */
public class ObjectValue<T> implements Item {

  private final T object;

  /**
   * @param object The object.
   */
  public ObjectValue(T object) {
    this.object = object;
  }

  /**
   * @return The object.
   */
  public T getObject() {
    return object;
  }

  @Override
  public String getStringValue() {
    return object.toString();
  }
}
