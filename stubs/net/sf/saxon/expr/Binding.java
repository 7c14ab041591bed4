// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;

/**
 * Stand-in for the engine's binding of a variable, which variable references point to.
 */
public interface Binding {

  /**
   * @param context The dynamic context.
   * @return The value of the variable.
   * @throws XPathException A dynamic error.
   */
  Sequence evaluateVariable(XPathContext context) throws XPathException;

  /**
   * @return The name of the variable.
   */
  StructuredQName getVariableQName();

  /**
   * @return The type of its values.
   */
  SequenceType getRequiredType();
}
