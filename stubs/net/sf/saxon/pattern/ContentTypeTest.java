// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.pattern;

import net.sf.saxon.Configuration;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.Type;
import net.sf.saxon.type.TypeHierarchy;

/**
 * Stand-in for the engine's test of the kind of a node and the type of its content, such as element(*, xs:integer).
 */
public class ContentTypeTest extends NodeTest {

  private final int kind;
  private final SchemaType contentType;
  private final boolean nillable;

  /**
   * @param kind        The kind of node.
   * @param contentType The type of its content.
   * @param config      The configuration.
   * @param nillable    <code>true</code> if a nil element matches.
   */
  public ContentTypeTest(int kind, SchemaType contentType, Configuration config, boolean nillable) {
    this.kind = kind;
    this.contentType = contentType;
    this.nillable = nillable;
  }

  @Override
  public int getPrimitiveType() {
    return kind;
  }

  @Override
  public SchemaType getContentType() {
    return contentType;
  }

  @Override
  public boolean isNillable() {
    return nillable;
  }

  /**
   * Nodes of the stand-in's trees are untyped: they match if their type is the required one.
   */
  @Override
  public boolean matches(Item item, TypeHierarchy th) {
    return item instanceof NodeInfo && ((NodeInfo) item).getNodeKind() == kind
        && ((NodeInfo) item).getSchemaType() == contentType;
  }

  @Override
  public String toExportString() {
    return (kind == Type.ATTRIBUTE ? "attribute" : "element") + "(*, " + contentType.getDescription() + ")";
  }
}
