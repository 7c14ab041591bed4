// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.pattern;

import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.type.Type;
import net.sf.saxon.type.TypeHierarchy;

/**
 * Stand-in for the engine's test of the nodes that can be children: elements, text, comments and
 * processing instructions.
 */
public final class AnyChildNodeTest extends NodeTest {

  private static final AnyChildNodeTest INSTANCE = new AnyChildNodeTest();

  private AnyChildNodeTest() {
  }

  /**
   * @return The test.
   */
  public static AnyChildNodeTest getInstance() {
    return INSTANCE;
  }

  @Override
  public int getPrimitiveType() {
    return Type.ELEMENT;
  }

  @Override
  public boolean matches(Item item, TypeHierarchy th) {
    int kind = item instanceof NodeInfo ? ((NodeInfo) item).getNodeKind() : -1;
    return kind == Type.ELEMENT || kind == Type.TEXT || kind == Type.COMMENT || kind == Type.PROCESSING_INSTRUCTION;
  }

  @Override
  public String toExportString() {
    return "(element()|text()|comment()|processing-instruction())";
  }
}
