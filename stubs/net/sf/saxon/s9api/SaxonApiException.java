// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.s9api;

/**
 * Stand-in for the engine's exception of its processor API.
 */
public class SaxonApiException extends Exception {

  /**
   * @param message The message.
   */
  public SaxonApiException(String message) {
    super(message);
  }

  /**
   * @param cause The cause.
   */
  public SaxonApiException(Throwable cause) {
    super(cause.getMessage(), cause);
  }
}
