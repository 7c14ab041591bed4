// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.pattern;

import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.type.TypeHierarchy;

/**
 * Stand-in for the engine's test of the kind and name of a given node.
 */
public class SameNameTest extends NodeTest {

  private final NodeInfo origin;

  /**
   * @param origin The node.
   */
  public SameNameTest(NodeInfo origin) {
    this.origin = origin;
  }

  @Override
  public int getPrimitiveType() {
    return origin.getNodeKind();
  }

  @Override
  public boolean matches(Item item, TypeHierarchy th) {
    return item instanceof NodeInfo && ((NodeInfo) item).getNodeKind() == origin.getNodeKind()
        && ((NodeInfo) item).getLocalPart().equals(origin.getLocalPart())
        && ((NodeInfo) item).getNamespaceUri().equals(origin.getNamespaceUri());
  }

  @Override
  public String toExportString() {
    return "Q{" + origin.getNamespaceUri() + "}" + origin.getLocalPart();
  }
}
