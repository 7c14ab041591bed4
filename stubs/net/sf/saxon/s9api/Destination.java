// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.s9api;

import net.sf.saxon.Configuration;
import net.sf.saxon.event.Receiver;

/**
 * Stand-in for the engine's destination of a result.
 */
public interface Destination {

  /**
   * @param config The configuration.
   * @return The receiver that the result is written to.
   * @throws SaxonApiException If none can be had.
   */
  Receiver getReceiver(Configuration config) throws SaxonApiException;

  /**
   * Closes the destination once the result is written.
   *
   * @throws SaxonApiException If closing fails.
   */
  void close() throws SaxonApiException;
}
