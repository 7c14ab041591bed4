// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.instruct;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for an attribute set: its body writes the attributes.
 */
public class AttributeSet extends ComponentCode {

  private final Expression body;
  private final SlotManager stackFrameMap;

  public AttributeSet(Expression body, SlotManager stackFrameMap) {
    this.body = body;
    this.stackFrameMap = stackFrameMap;
  }

  public SlotManager getStackFrameMap() {
    return stackFrameMap;
  }

  public void expand(XPathContext context) throws XPathException {
    body.process(context);
  }
}
