// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.tree.linked;

import net.sf.saxon.type.Type;

/**
 * Stand-in for the engine's document node of a linked tree.
 */
public class DocumentImpl extends NodeImpl {

  @Override
  public int getNodeKind() {
    return Type.DOCUMENT;
  }
}
