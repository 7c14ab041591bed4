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
  private XPathContext context;
  private HostLanguage hostLanguage;

  /**
   * @param configuration The configuration.
   */
  public PipelineConfiguration(Configuration configuration) {
    this.configuration = configuration;
  }

  /**
   * @param context The dynamic context that the pipeline runs in.
   */
  public void setXPathContext(XPathContext context) {
    this.context = context;
  }

  /**
   * @param language The language of the expressions that run in the pipeline.
   */
  public void setHostLanguage(HostLanguage language) {
    this.hostLanguage = language;
  }

  /**
   * @return The configuration.
   */
  public Configuration getConfiguration() {
    return configuration;
  }
}
