// Stand-in for the XML editor (host) API, written for this project; not the editor itself.
package ro.sync.ecss.dom.wrappers.mutable;

import net.sf.saxon.Configuration;
import net.sf.saxon.om.BaseXNode;
import net.sf.saxon.query.DynamicQueryContext;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the editor's builder of the node model of a document open in its visual editing
 * mode.
 */
public class MutableNodeModelBuilder {

  /**
   * Makes the document the context item of a query.
   *
   * @param source  The document.
   * @param config  The configuration.
   * @param context The dynamic context of the query.
   * @throws XPathException If the document cannot be read.
   */
  public static void initializeQueryContext(AuthorSource source, Configuration config, DynamicQueryContext context)
      throws XPathException {
    context.setContextItem(new DocumentWrapper(((BaseXNode) config.buildDocumentTree(source).getRootNode()).toBaseX()));
  }
}
