// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.pattern;

import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.type.TypeHierarchy;

/**
 * Stand-in for the engine's test *:local, of the kind and local name of a node in any namespace.
 */
public class LocalNameTest extends NodeTest {

  private final int kind;
  private final String localName;

  /**
   * @param kind      The kind of node.
   * @param localName The local name.
   */
  public LocalNameTest(int kind, String localName) {
    this.kind = kind;
    this.localName = localName;
  }

  /**
   * @return The local name.
   */
  public String getLocalName() {
    return localName;
  }

  @Override
  public int getPrimitiveType() {
    return kind;
  }

  @Override
  public boolean matches(Item item, TypeHierarchy th) {
    return item instanceof NodeInfo && ((NodeInfo) item).getNodeKind() == kind
        && ((NodeInfo) item).getLocalPart().equals(localName);
  }

  @Override
  public String toExportString() {
    return "*:" + localName;
  }
}
