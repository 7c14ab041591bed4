// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.parser;

/**
 * Stand-in for the engine's description of where a type is required, for the error message.
 */
public class RoleDiagnostic {

  private final String operation;
  private final int operand;
  private String errorCode = "XPTY0004";

  /**
   * @param kind      The kind of construct (10 for an updating expression).
   * @param operation Its name.
   * @param operand   The operand, from 0.
   */
  public RoleDiagnostic(int kind, String operation, int operand) {
    this.operation = operation;
    this.operand = operand;
  }

  /**
   * @param errorCode The error code of a type error here.
   */
  public void setErrorCode(String errorCode) {
    this.errorCode = errorCode;
  }

  /**
   * @return The error code of a type error here.
   */
  public String getErrorCode() {
    return errorCode;
  }

  /**
   * @return Where the type is required, in words.
   */
  public String getMessage() {
    return "operand " + (operand + 1) + " of " + operation;
  }
}
