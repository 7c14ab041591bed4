// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

/**
 * Stand-in for the engine's dynamic context: a chain of calls.
 */
public interface XPathContext {

  /**
   * @return The context of the caller, or <code>null</code> at the outermost call.
   */
  XPathContext getCaller();
}
