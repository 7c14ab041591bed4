// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.parser;

import java.net.URI;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.PackageData;

/**
 * Stand-in for the engine's static context kept with an expression for run time.
 */
public class RetainedStaticContext {

  private final Configuration config;
  private PackageData packageData;
  private URI staticBaseUri;

  /**
   * @param config The configuration; the package is a new one of it until set.
   */
  public RetainedStaticContext(Configuration config) {
    this.config = config;
    this.packageData = new PackageData(config);
  }

  /**
   * @return The configuration.
   */
  public Configuration getConfiguration() {
    return config;
  }

  /**
   * @return The package.
   */
  public PackageData getPackageData() {
    return packageData;
  }

  /**
   * @param packageData The package.
   */
  public void setPackageData(PackageData packageData) {
    this.packageData = packageData;
  }

  /**
   * @return The static base URI, or <code>null</code>.
   */
  public URI getStaticBaseUri() {
    return staticBaseUri;
  }

  /**
   * @param uri The static base URI.
   */
  public void setStaticBaseUri(URI uri) {
    this.staticBaseUri = uri;
  }
}
