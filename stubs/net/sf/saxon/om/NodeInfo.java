// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

/**
 * Stand-in for the engine's node.
 */
public interface NodeInfo extends Item {

  /**
   * @return The kind of the node, as in {@link net.sf.saxon.type.Type}.
   */
  int getNodeKind();
}
