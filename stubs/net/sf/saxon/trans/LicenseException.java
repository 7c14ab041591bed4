// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.trans;

/**
 * Stand-in for the engine's refusal of a feature that needs a licence.
 */
public class LicenseException extends RuntimeException {

  /**
   * @param message The message.
   */
  public LicenseException(String message) {
    super(message);
  }
}
