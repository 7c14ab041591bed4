// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.tree.util;

import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.type.SimpleType;

/**
 * A list of attributes held while an element's start tag is built.
 */
public class AttributeCollectionImpl {

  private final List<Object[]> attributes = new ArrayList<>();

  public AttributeCollectionImpl(Configuration config) {
  }

  public void addAttribute(NodeName name, SimpleType type, String value, Location location, int properties) {
    attributes.add(new Object[] {name, type, value, location, properties});
  }

  public void clear() {
    attributes.clear();
  }

  public int getLength() {
    return attributes.size();
  }

  public NodeName getNodeName(int index) {
    return (NodeName) attributes.get(index)[0];
  }

  public SimpleType getTypeAnnotation(int index) {
    return (SimpleType) attributes.get(index)[1];
  }

  public String getValue(int index) {
    return (String) attributes.get(index)[2];
  }

  public Location getLocation(int index) {
    return (Location) attributes.get(index)[3];
  }

  public int getProperties(int index) {
    return (Integer) attributes.get(index)[4];
  }
}
