// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.instruct;

import com.welromex.ee.bytecode.ExpressionCompiler;
import com.welromex.ee.bytecode.UseAttributeSetCompiler;
import com.welromex.ee.stream.adjunct.StreamingAdjunct;
import com.welromex.ee.stream.adjunct.UseAttributeSetAdjunct;

import net.sf.saxon.expr.Component;
import net.sf.saxon.expr.ContextOriginator;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.XPathContextMajor;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.trans.Visibility;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.om.StructuredQName;

/**
 * Stand-in for the use of an attribute set, bound through a slot of the calling component.
 */
public class UseAttributeSet extends Expression implements ContextOriginator {

  private final int bindingSlot;
  private final StructuredQName targetName;
  private final boolean declaredStreamable;

  public UseAttributeSet(int bindingSlot, StructuredQName targetName, boolean declaredStreamable) {
    this.bindingSlot = bindingSlot;
    this.targetName = targetName;
    this.declaredStreamable = declaredStreamable;
  }

  public StructuredQName getTargetAttributeSetName() {
    return targetName;
  }

  public boolean isDeclaredStreamable() {
    return declaredStreamable;
  }

  public int getBindingSlot() {
    return bindingSlot;
  }

  /**
   * Expands the attribute set bound to the slot, in a new context with a frame of its own; a set
   * of visibility absent is refused.
   */
  @Override
  public void process(XPathContext context) throws XPathException {
    Component component = context.getTargetComponent(bindingSlot);
    if (component.getVisibility() == Visibility.ABSENT) {
      throw new XPathException("Cannot invoke an attribute set declared with visibility=absent", "XTDE3052", getLocation());
    }
    AttributeSet set = (AttributeSet) component.getCode();
    XPathContextMajor setContext = context.newContext();
    setContext.setCurrentComponent(component);
    setContext.openStackFrame(set.getStackFrameMap() == null ? SlotManager.EMPTY : set.getStackFrameMap());
    set.expand(setContext);
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new UseAttributeSet(bindingSlot, targetName, declaredStreamable);
  }

  @Override
  public ExpressionCompiler getExpressionCompiler() {
    return new UseAttributeSetCompiler();
  }

  @Override
  protected StreamingAdjunct getStreamingAdjunct() {
    return new UseAttributeSetAdjunct();
  }
}
