// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.tree.linked;

import net.sf.saxon.om.NodeName;

/**
 * Stand-in for the engine's leaves of a linked tree: a text node, a comment, or a processing
 * instruction (with its name).
 */
public class TextImpl extends NodeImpl {

  private final int kind;
  private final String value;

  /**
   * @param kind  The kind of node.
   * @param name  The name of a processing instruction, else <code>null</code>.
   * @param value The content.
   */
  public TextImpl(int kind, NodeName name, String value) {
    this.kind = kind;
    this.name = name;
    this.value = value;
  }

  @Override
  public int getNodeKind() {
    return kind;
  }

  @Override
  public String getStringValue() {
    return value;
  }
}
