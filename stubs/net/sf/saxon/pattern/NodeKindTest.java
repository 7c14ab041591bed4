// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.pattern;

import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.Type;
import net.sf.saxon.type.TypeHierarchy;
import net.sf.saxon.type.UType;
import net.sf.saxon.type.Untyped;

/**
 * Stand-in for the engine's test of the kind of a node.
 */
public final class NodeKindTest extends NodeTest {

  /** document-node(). */
  public static final NodeKindTest DOCUMENT = new NodeKindTest(Type.DOCUMENT);
  /** element(). */
  public static final NodeKindTest ELEMENT = new NodeKindTest(Type.ELEMENT);
  /** attribute(). */
  public static final NodeKindTest ATTRIBUTE = new NodeKindTest(Type.ATTRIBUTE);
  /** text(). */
  public static final NodeKindTest TEXT = new NodeKindTest(Type.TEXT);

  private final int kind;

  private NodeKindTest(int kind) {
    this.kind = kind;
  }

  @Override
  public int getPrimitiveType() {
    return kind;
  }

  @Override
  public SchemaType getContentType() {
    return kind == Type.ATTRIBUTE || kind == Type.TEXT ? BuiltInAtomicType.UNTYPED_ATOMIC : Untyped.getInstance();
  }

  @Override
  public boolean isNillable() {
    return false;
  }

  @Override
  public boolean matches(Item item, TypeHierarchy th) {
    return item instanceof NodeInfo && ((NodeInfo) item).getNodeKind() == kind;
  }

  @Override
  public String toExportString() {
    return kind == Type.DOCUMENT ? "document-node()" : kind == Type.ELEMENT ? "element()"
        : kind == Type.ATTRIBUTE ? "attribute()" : "text()";
  }

  /**
   * @return Documents for the document test; the stand-in tells no other kinds apart.
   */
  @Override
  public UType getUType() {
    return getPrimitiveType() == Type.DOCUMENT ? UType.DOCUMENT : super.getUType();
  }
}
