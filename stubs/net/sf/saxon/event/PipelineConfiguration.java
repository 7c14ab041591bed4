// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.event;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.s9api.HostLanguage;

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
   * The stand-in's receivers read no dynamic context from the pipeline, so it is not kept.
   *
   * @param context The dynamic context that the pipeline runs in.
   */
  public void setXPathContext(XPathContext context) {
  }

  /**
   * The stand-in's receivers read no host language from the pipeline, so it is not kept.
   *
   * @param language The language of the expressions that run in the pipeline.
   */
  public void setHostLanguage(HostLanguage language) {
  }

  /**
   * @return The configuration.
   */
  public Configuration getConfiguration() {
    return configuration;
  }
}
