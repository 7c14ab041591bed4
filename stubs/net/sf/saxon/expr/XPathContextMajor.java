// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.Controller;
import net.sf.saxon.expr.sort.GroupIterator;

/**
 * Stand-in for the engine's dynamic context of an instruction: the outermost context of a run
 * until instructions set its parts.
 */
public class XPathContextMajor implements XPathContext {

  private final Controller controller;
  private GroupIterator currentMergeGroupIterator;
  private String currentOutputUri;

  /**
   * A context of a new run.
   */
  public XPathContextMajor() {
    this(new Controller());
  }

  /**
   * @param controller The controller of the run.
   */
  public XPathContextMajor(Controller controller) {
    this.controller = controller;
  }

  @Override
  public XPathContext getCaller() {
    return null;
  }

  @Override
  public Controller getController() {
    return controller;
  }

  @Override
  public GroupIterator getCurrentMergeGroupIterator() {
    return currentMergeGroupIterator;
  }

  /**
   * @param iterator The group iterator of the xsl:merge being evaluated.
   */
  public void setCurrentMergeGroupIterator(GroupIterator iterator) {
    this.currentMergeGroupIterator = iterator;
  }

  @Override
  public String getCurrentOutputUri() {
    return currentOutputUri;
  }

  /**
   * @param uri The URI of the result document being written.
   */
  public void setCurrentOutputUri(String uri) {
    this.currentOutputUri = uri;
  }
}
