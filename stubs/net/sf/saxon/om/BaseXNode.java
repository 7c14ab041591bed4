// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

import net.sf.saxon.type.Type;

import org.basex.query.value.node.ANode;
import org.basex.query.value.type.NodeType;
import org.basex.util.Token;

/**
 * Stand-in for the engine's tree nodes: a node of a BaseX tree.
 */
public class BaseXNode implements NodeInfo, TreeInfo {

  /**
   * The BaseX node.
   */
  private final ANode node;

  /**
   * @param node The BaseX node.
   */
  public BaseXNode(ANode node) {
    this.node = node;
  }

  /**
   * @return The BaseX node.
   */
  public ANode toBaseX() {
    return node;
  }

  @Override
  public String getStringValue() {
    return Token.string(node.string());
  }

  /**
   * The kinds of BaseX nodes, in the order of its numbers for them, as the engine numbers them.
   */
  private static final int[] KINDS = {Type.DOCUMENT, Type.ELEMENT, Type.TEXT, 2, Type.COMMENT,
      Type.PROCESSING_INSTRUCTION};

  @Override
  public int getNodeKind() {
    return node.type == NodeType.NAMESPACE_NODE ? 13 : KINDS[ANode.kind((NodeType) node.type)];
  }

  @Override
  public NodeInfo getRootNode() {
    return new BaseXNode(node.root());
  }

  @Override
  public String toString() {
    return node.toString();
  }
}
