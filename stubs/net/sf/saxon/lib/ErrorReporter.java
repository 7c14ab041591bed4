// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.lib;

import net.sf.saxon.s9api.XmlProcessingError;

/**
 * Stand-in for the engine's error reporter: receives the static errors of a compilation.
 */
public interface ErrorReporter {

  /**
   * @param error The error.
   */
  void report(XmlProcessingError error);
}
