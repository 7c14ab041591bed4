// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

/**
 * Stand-in for the engine's document tree.
 */
public interface TreeInfo {

  /**
   * @return The root node of the tree.
   */
  NodeInfo getRootNode();
}
