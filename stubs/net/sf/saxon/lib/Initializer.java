// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.lib;

import javax.xml.transform.TransformerException;

import net.sf.saxon.Configuration;

/**
 * Stand-in for the engine's hook that a user class implements to set up a configuration.
 */
public interface Initializer {

  /**
   * @param config The configuration to set up.
   * @throws TransformerException If the set-up fails.
   */
  void initialize(Configuration config) throws TransformerException;
}
