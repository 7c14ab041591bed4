// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.lib;

/**
 * Stand-in for the engine's description of a validation failure.
 */
public interface Invalidity {

  /**
   * @return The line, or -1 if unknown.
   */
  int getLineNumber();

  /**
   * @return The column, or -1 if unknown.
   */
  int getColumnNumber();

  /**
   * @return The path of the invalid node, or <code>null</code>.
   */
  String getPath();

  /**
   * @return The system ID of the invalid document, or <code>null</code>.
   */
  String getSystemId();

  /**
   * @return The part of the XSD specification that the failed rule is in, or -1.
   */
  int getSchemaPart();

  /**
   * @return The name of the failed constraint, or <code>null</code>.
   */
  String getConstraintName();

  /**
   * @return The reference of the failed constraint and clause.
   */
  String getConstraintReference();

  /**
   * @return The path of the node whose content was being validated, or <code>null</code>.
   */
  String getContextPath();

  /**
   * @return The message.
   */
  String getMessage();
}
