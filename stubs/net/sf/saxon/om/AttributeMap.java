// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

/**
 * Stand-in for the engine's immutable set of the attributes of an element.
 */
public interface AttributeMap extends Iterable<AttributeInfo> {

  /**
   * @param attribute An attribute.
   * @return A new map with it added, or in place of one of the same name.
   */
  AttributeMap put(AttributeInfo attribute);
}
