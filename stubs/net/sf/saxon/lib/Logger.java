// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.lib;

import javax.xml.transform.stream.StreamResult;

/**
 * Stand-in for the engine's message logger.
 */
public abstract class Logger {

  /** The severity of information. */
  public static final int INFO = 0;

  /**
   * @param message  The message.
   * @param severity The severity.
   */
  public abstract void println(String message, int severity);

  /**
   * @return The logger as a stream result.
   */
  public abstract StreamResult asStreamResult();
}
