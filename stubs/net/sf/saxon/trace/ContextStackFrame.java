// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.trace;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.Logger;

/**
 * Stand-in for the engine's frame of a dynamic context stack.
 */
public class ContextStackFrame {

  private final XPathContext context;

  /**
   * @param context The context of this frame.
   */
  ContextStackFrame(XPathContext context) {
    this.context = context;
  }

  /**
   * Prints a line that describes this frame.
   *
   * @param out The logger.
   */
  public void print(Logger out) {
    out.println("  at " + context, 0);
  }
}
