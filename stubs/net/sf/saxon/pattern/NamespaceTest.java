// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.pattern;

import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.type.TypeHierarchy;

/**
 * Stand-in for the engine's test prefix:*, of the kind and namespace of a node.
 */
public class NamespaceTest extends NodeTest {

  private final int kind;
  private final String uri;

  /**
   * @param kind The kind of node.
   * @param uri  The namespace.
   */
  public NamespaceTest(int kind, String uri) {
    this.kind = kind;
    this.uri = uri;
  }

  @Override
  public int getPrimitiveType() {
    return kind;
  }

  @Override
  public boolean matches(Item item, TypeHierarchy th) {
    return item instanceof NodeInfo && ((NodeInfo) item).getNodeKind() == kind
        && ((NodeInfo) item).getNamespaceUri().toString().equals(uri);
  }

  @Override
  public String toExportString() {
    return "Q{" + uri + "}*";
  }
}
