// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.s9api;

import net.sf.saxon.Configuration;

/**
 * Stand-in for the engine's processor: a configuration and the compilers made from it.
 */
public class Processor {

  private final Configuration config;

  /**
   * @param config The configuration.
   */
  public Processor(Configuration config) {
    this.config = config;
  }

  /**
   * @param licensedEdition <code>true</code> for the highest edition whose configuration is present;
   *                        <code>false</code> for the base one.
   */
  public Processor(boolean licensedEdition) {
    this(licensedEdition ? highestEdition() : new Configuration());
  }

  /**
   * @return A configuration of the Enterprise, else the Professional, else the base edition.
   */
  private static Configuration highestEdition() {
    for (String name : new String[] {"com.welromex.config.EnterpriseConfiguration", "com.welromex.config.ProfessionalConfiguration"}) {
      try {
        return (Configuration) Class.forName(name).getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException | LinkageError e) {
        // Not present: try the next edition.
      }
    }
    return new Configuration();
  }

  /**
   * @return The configuration.
   */
  public Configuration getUnderlyingConfiguration() {
    return config;
  }

  /**
   * @return A new XSLT compiler.
   */
  public XsltCompiler newXsltCompiler() {
    return new XsltCompiler(config);
  }
}
