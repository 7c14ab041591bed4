// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the engine's map of a few attributes, in a list.
 */
public final class SmallAttributeMap implements AttributeMap {

  private final List<AttributeInfo> attributes;

  /**
   * @param attributes The attributes.
   */
  public SmallAttributeMap(List<AttributeInfo> attributes) {
    this.attributes = attributes;
  }

  @Override
  public AttributeMap put(AttributeInfo attribute) {
    List<AttributeInfo> copy = new ArrayList<>(attributes);
    copy.removeIf(a -> a.getNodeName().getLocalPart().equals(attribute.getNodeName().getLocalPart())
        && a.getNodeName().getNamespaceUri().equals(attribute.getNodeName().getNamespaceUri()));
    copy.add(attribute);
    return new SmallAttributeMap(copy);
  }

  @Override
  public Iterator<AttributeInfo> iterator() {
    return attributes.iterator();
  }
}
