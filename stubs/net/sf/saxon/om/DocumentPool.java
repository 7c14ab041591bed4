// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

import org.basex.data.Data;
import org.basex.io.IO;

/**
 * Stand-in for the engine's pool of the documents that a run read.
 */
public class DocumentPool {

  /**
   * @param node A document node.
   * @return The URI the document was read from, or <code>null</code> when it was not read from one.
   */
  public String getDocumentURI(NodeInfo node) {
    Data data = node.toBaseX().data();
    String original = data == null ? "" : data.meta.original;
    return original.isEmpty() ? null : IO.get(original).url();
  }
}
