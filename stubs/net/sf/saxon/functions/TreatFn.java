// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.functions;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceTool;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;

/**
 * Stand-in for the engine's function that "E treat as T" is compiled to: the value of E, if it is
 * of the type.
 */
public class TreatFn extends SystemFunction {

  private final SequenceType requiredType;

  /**
   * @param requiredType The type the value must have.
   */
  public TreatFn(SequenceType requiredType) {
    this.requiredType = requiredType;
  }

  /**
   * @return The type the value must have.
   */
  public SequenceType getRequiredType() {
    return requiredType;
  }

  @Override
  public Sequence<?> call(XPathContext context, Sequence[] arguments) throws XPathException {
    Sequence<?> value = SequenceTool.toGroundedValue(arguments[0].iterate());
    if (!requiredType.matches(value, context.getConfiguration().getTypeHierarchy())) {
      throw new XPathException("The value does not match the type required by treat as", "XPDY0050");
    }
    return value;
  }
}
