// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.type;

/**
 * Stand-in for the engine's reason why a value is not valid.
 */
public class ValidationFailure {

  private final String message;

  /**
   * @param message The reason.
   */
  public ValidationFailure(String message) {
    this.message = message;
  }

  /**
   * @return The reason.
   */
  public String getMessage() {
    return message;
  }
}
