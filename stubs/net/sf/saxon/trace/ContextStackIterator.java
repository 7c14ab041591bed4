// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.trace;

import java.util.Iterator;

import net.sf.saxon.expr.XPathContext;

/**
 * Stand-in for the engine's walk over a dynamic context and its callers.
 */
public class ContextStackIterator implements Iterator<ContextStackFrame> {

  private XPathContext next;

  /**
   * @param context The innermost context.
   */
  public ContextStackIterator(XPathContext context) {
    this.next = context;
  }

  @Override
  public boolean hasNext() {
    return next != null;
  }

  @Override
  public ContextStackFrame next() {
    ContextStackFrame frame = new ContextStackFrame(next);
    next = next.getCaller();
    return frame;
  }
}
