// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.instruct;

import net.sf.saxon.expr.Binding;
import net.sf.saxon.expr.Component;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceTool;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;

/**
 * Stand-in for a global variable: its value is that of its select expression, evaluated on each
 * reference.
 */
public class GlobalVariable extends ComponentCode implements Binding {

  private final StructuredQName name;
  private final Expression select;

  public GlobalVariable(StructuredQName name, Expression select) {
    this.name = name;
    this.select = select;
  }

  /**
   * @return <code>null</code>: the stand-in's variables belong to no component of a package.
   */
  public Component getDeclaringComponent() {
    return null;
  }

  public Sequence evaluateVariable(XPathContext context, Component target) throws XPathException {
    return SequenceTool.toGroundedValue(select.iterate(context));
  }

  @Override
  public Sequence evaluateVariable(XPathContext context) throws XPathException {
    return evaluateVariable(context, null);
  }

  @Override
  public StructuredQName getVariableQName() {
    return name;
  }

  @Override
  public SequenceType getRequiredType() {
    return SequenceType.ANY_SEQUENCE;
  }
}
