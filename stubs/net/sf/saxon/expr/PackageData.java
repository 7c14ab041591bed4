// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.Configuration;
import net.sf.saxon.s9api.HostLanguage;

/**
 * Stand-in for the engine's data of a package.
 */
public class PackageData {

  private final Configuration config;
  private HostLanguage hostLanguage = HostLanguage.XSLT;

  /**
   * @param config The configuration.
   */
  public PackageData(Configuration config) {
    this.config = config;
  }

  /**
   * @return The configuration.
   */
  public Configuration getConfiguration() {
    return config;
  }

  /**
   * @return The language of the package: XSLT unless set.
   */
  public HostLanguage getHostLanguage() {
    return hostLanguage;
  }

  /**
   * @param language The language of the package.
   */
  public void setHostLanguage(HostLanguage language) {
    this.hostLanguage = language;
  }

  /**
   * @return The licence embedded in the package: the stand-in's packages embed none, -1.
   */
  public int getLocalLicenseId() {
    return -1;
  }
}
