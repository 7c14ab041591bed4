// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

import java.util.Collections;
import java.util.Iterator;

/**
 * Stand-in for the engine's map of no attributes.
 */
public final class EmptyAttributeMap implements AttributeMap {

  private static final EmptyAttributeMap INSTANCE = new EmptyAttributeMap();

  private EmptyAttributeMap() {
  }

  /**
   * @return The map of no attributes.
   */
  public static EmptyAttributeMap getInstance() {
    return INSTANCE;
  }

  @Override
  public AttributeMap put(AttributeInfo attribute) {
    return new SmallAttributeMap(Collections.singletonList(attribute));
  }

  @Override
  public Iterator<AttributeInfo> iterator() {
    return Collections.emptyIterator();
  }
}
