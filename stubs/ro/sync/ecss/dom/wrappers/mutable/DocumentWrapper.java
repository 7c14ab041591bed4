// Stand-in for the XML editor (host) API, written for this project; not the editor itself.
package ro.sync.ecss.dom.wrappers.mutable;

import net.sf.saxon.om.BaseXNode;

import org.basex.query.value.node.ANode;

/**
 * Stand-in for the editor's document open in its visual editing mode, as a node for queries.
 */
public class DocumentWrapper extends BaseXNode {

  /**
   * @param node The document.
   */
  public DocumentWrapper(ANode node) {
    super(node);
  }
}
