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

  private final List<Attribute> attributes = new ArrayList<>();

  /**
   * The configuration is ignored in this stub, whereas Saxon's class keeps it.
   */
  public AttributeCollectionImpl(Configuration config) {
  }

  public void addAttribute(NodeName name, SimpleType type, String value, Location location, int properties) {
    attributes.add(new Attribute(name, type, value, location, properties));
  }

  public void clear() {
    attributes.clear();
  }

  public int getLength() {
    return attributes.size();
  }

  public NodeName getNodeName(int index) {
    return attributes.get(index).name();
  }

  public SimpleType getTypeAnnotation(int index) {
    return attributes.get(index).type();
  }

  public String getValue(int index) {
    return attributes.get(index).value();
  }

  public Location getLocation(int index) {
    return attributes.get(index).location();
  }

  public int getProperties(int index) {
    return attributes.get(index).properties();
  }

  private record Attribute(NodeName name, SimpleType type, String value, Location location, int properties) {
  }
}
