// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

/**
 * Stand-in for the engine's tree of nodes.
 */
public interface TreeInfo {

  /**
   * @return The root of the tree.
   */
  NodeInfo getRootNode();

  /**
   * @return <code>true</code> if the tree can be updated: none can, but those that say so.
   */
  default boolean isMutable() {
    return false;
  }
}
