// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.type;

import net.sf.saxon.pattern.AnyNodeTest;
import net.sf.saxon.pattern.NodeTest;

/**
 * Stand-in for the engine's numbers of the kinds of node.
 */
public final class Type {

  /** An element. */
  public static final short ELEMENT = 1;
  /** An attribute. */
  public static final short ATTRIBUTE = 2;
  /** A text node. */
  public static final short TEXT = 3;
  /** A processing instruction. */
  public static final short PROCESSING_INSTRUCTION = 7;
  /** A comment. */
  public static final short COMMENT = 8;
  /** A document node. */
  public static final short DOCUMENT = 9;
  /** A namespace node. */
  public static final short NAMESPACE = 13;

  /** The type node(). */
  public static final ItemType NODE_TYPE = AnyNodeTest.getInstance();

  private Type() {
  }

  /**
   * @param type An item type.
   * @return <code>true</code> if it is a type of nodes.
   */
  public static boolean isNodeType(ItemType type) {
    return type instanceof AnyNodeTest || type instanceof NodeTest;
  }
}
