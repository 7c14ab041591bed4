// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

/**
 * Stand-in for the engine's name of a node.
 */
public interface NodeName {

  /**
   * @return The prefix, "" for none.
   */
  String getPrefix();

  /**
   * @return The namespace URI, "" for none.
   */
  default String getURI() {
    return getNamespaceUri().toString();
  }

  /**
   * @return The namespace URI.
   */
  NamespaceUri getNamespaceUri();

  /**
   * @return The local part.
   */
  String getLocalPart();
}
