// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

/**
 * Stand-in for the engine's name of a node taken from the node.
 */
public final class NameOfNode {

  private NameOfNode() {
  }

  /**
   * @param node A node.
   * @return Its name.
   */
  public static NodeName makeName(NodeInfo node) {
    return new FingerprintedQName(node.getPrefix(), node.getNamespaceUri(), node.getLocalPart());
  }
}
