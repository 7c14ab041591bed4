// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

import java.util.HashMap;
import java.util.Map;

import org.basex.data.Data;

/**
 * Stand-in for the engine's pool of the documents that a run read with doc().
 */
public class DocumentPool {

  private final Map<Data, String> documentURIs = new HashMap<>();

  /**
   * @param document A document that the run read.
   * @param uri      The URI it was read from.
   */
  public void add(NodeInfo document, String uri) {
    documentURIs.put(((BaseXNode) document).toBaseX().data(), uri);
  }

  /**
   * @param node A document node.
   * @return The URI the run read the document from, or <code>null</code> when it did not read it.
   */
  public String getDocumentURI(NodeInfo node) {
    return documentURIs.get(((BaseXNode) node).toBaseX().data());
  }
}
