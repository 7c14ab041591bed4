// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.s9api;

/**
 * Stand-in for the engine's error, as handed to an error reporter.
 */
public interface XmlProcessingError {

  /**
   * @return The message.
   */
  String getMessage();

  /**
   * @return The location, or <code>null</code>.
   */
  Location getLocation();

  /**
   * @return <code>true</code> for a warning.
   */
  boolean isWarning();

  /**
   * @return The cause, or <code>null</code>.
   */
  Throwable getCause();

  /**
   * @return <code>true</code> once the error was reported.
   */
  boolean isAlreadyReported();

  /**
   * @param reported <code>true</code> when the error was reported.
   */
  void setAlreadyReported(boolean reported);
}
