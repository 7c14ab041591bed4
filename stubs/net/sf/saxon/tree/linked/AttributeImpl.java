// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.tree.linked;

import net.sf.saxon.om.NodeName;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.Type;

/**
 * Stand-in for the engine's attribute of a linked tree.
 */
public class AttributeImpl extends NodeImpl {

  private final String value;

  /**
   * @param name  The name.
   * @param value The value.
   */
  public AttributeImpl(NodeName name, String value) {
    this.name = name;
    this.value = value;
  }

  @Override
  public int getNodeKind() {
    return Type.ATTRIBUTE;
  }

  @Override
  public SchemaType getSchemaType() {
    return BuiltInAtomicType.UNTYPED_ATOMIC;
  }

  @Override
  public String getStringValue() {
    return value;
  }
}
