// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.lib;

import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.value.SequenceType;

/**
 * Stand-in for the engine's definition of an extension function.
 */
public abstract class ExtensionFunctionDefinition {

  /**
   * @return The name.
   */
  public abstract StructuredQName getFunctionQName();

  /**
   * @return The types of the arguments; the last one serves any further argument.
   */
  public abstract SequenceType[] getArgumentTypes();

  /**
   * @param suppliedArgumentTypes The types of the arguments of a call.
   * @return The type of the result.
   */
  public abstract SequenceType getResultType(SequenceType[] suppliedArgumentTypes);

  /**
   * @return The least number of arguments: as many as there are argument types.
   */
  public int getMinimumNumberOfArguments() {
    return getArgumentTypes().length;
  }

  /**
   * @return The largest number of arguments: as many as the least.
   */
  public int getMaximumNumberOfArguments() {
    return getMinimumNumberOfArguments();
  }

  /**
   * @return <code>true</code> if a call must not be moved or left out.
   */
  public boolean hasSideEffects() {
    return false;
  }

  /**
   * @return <code>true</code> if a call reads the context item, position or size.
   */
  public boolean dependsOnFocus() {
    return false;
  }

  /**
   * @return The code that a call runs.
   */
  public abstract ExtensionFunctionCall makeCallExpression();
}
