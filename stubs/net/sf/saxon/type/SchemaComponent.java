// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.type;

import net.sf.saxon.om.Function;

/**
 * Stand-in for the engine's component of a schema.
 */
public interface SchemaComponent {

  /** The type of the functions that give the properties of a component by name. */
  FunctionItemType COMPONENT_FUNCTION_TYPE = AnyFunctionType.getInstance();

  /**
   * @return A function of one argument, the name of a property, that gives the property.
   */
  Function getComponentAsFunction();
}
