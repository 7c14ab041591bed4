// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.Controller;
import net.sf.saxon.expr.sort.GroupIterator;

/**
 * Stand-in for the engine's dynamic context: a chain of calls.
 */
public interface XPathContext {

  /**
   * @return The context of the caller, or <code>null</code> at the outermost call.
   */
  XPathContext getCaller();

  /**
   * @return The controller of the run.
   */
  Controller getController();

  /**
   * @return The group iterator of the xsl:merge being evaluated, or <code>null</code>.
   */
  GroupIterator getCurrentMergeGroupIterator();

  /**
   * @return The URI of the result document being written, or <code>null</code>.
   */
  String getCurrentOutputUri();
}
