// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.event;

import net.sf.saxon.Configuration;

/**
 * Stand-in for the engine's settings shared by the receivers of one pipeline.
 */
public class PipelineConfiguration {

  private final Configuration configuration;

  /**
   * @param configuration The configuration.
   */
  public PipelineConfiguration(Configuration configuration) {
    this.configuration = configuration;
  }

  /**
   * @return The configuration.
   */
  public Configuration getConfiguration() {
    return configuration;
  }
}
