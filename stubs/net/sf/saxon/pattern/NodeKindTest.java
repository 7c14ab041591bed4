// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.pattern;

import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.Type;
import net.sf.saxon.type.TypeHierarchy;

/**
 * Stand-in for the engine's test of the kind of a node.
 */
public final class NodeKindTest implements ItemType {

  /** document-node(). */
  public static final NodeKindTest DOCUMENT = new NodeKindTest(Type.DOCUMENT);

  private final int kind;

  private NodeKindTest(int kind) {
    this.kind = kind;
  }

  @Override
  public boolean matches(Item item, TypeHierarchy th) {
    return item instanceof NodeInfo && ((NodeInfo) item).getNodeKind() == kind;
  }
}
