// Stand-in for the XML editor (host) API, written for this project; not the editor itself.
package ro.sync.exml.editor.xmleditor.transform.advanced;

/**
 * Stand-in for the editor's advanced processor options of a transformation scenario.
 */
public class SaxonHEAdvancedOptions {

  private String errorRecoverPolicy;
  private String initializer;
  private boolean useConfigFile;
  private String configSystemID;
  private String stripWS;
  private boolean optimizationEnabled;

  /**
   * @return The recovery policy: saxon.recover.silently, saxon.recover.with.warning, or other.
   */
  public String getErrorRecoverPolicy() {
    return errorRecoverPolicy;
  }

  /**
   * @param errorRecoverPolicy The recovery policy: saxon.recover.silently, saxon.recover.with.warning, or other.
   */
  public void setErrorRecoverPolicy(String errorRecoverPolicy) {
    this.errorRecoverPolicy = errorRecoverPolicy;
  }

  /**
   * @return The class name of an initializer, or <code>null</code>.
   */
  public String getInitializer() {
    return initializer;
  }

  /**
   * @param initializer The class name of an initializer, or <code>null</code>.
   */
  public void setInitializer(String initializer) {
    this.initializer = initializer;
  }

  /**
   * @return <code>true</code> to configure from a configuration file.
   */
  public boolean isUseConfigFile() {
    return useConfigFile;
  }

  /**
   * @param useConfigFile <code>true</code> to configure from a configuration file.
   */
  public void setUseConfigFile(boolean useConfigFile) {
    this.useConfigFile = useConfigFile;
  }

  /**
   * @return The configuration file, possibly with editor variables.
   */
  public String getConfigSystemID() {
    return configSystemID;
  }

  /**
   * @param configSystemID The configuration file, possibly with editor variables.
   */
  public void setConfigSystemID(String configSystemID) {
    this.configSystemID = configSystemID;
  }

  /**
   * @return The whitespace stripping: saxon.strip.ws.all, saxon.strip.ws.none, or other.
   */
  public String getStripWS() {
    return stripWS;
  }

  /**
   * @param stripWS The whitespace stripping: saxon.strip.ws.all, saxon.strip.ws.none, or other.
   */
  public void setStripWS(String stripWS) {
    this.stripWS = stripWS;
  }

  /**
   * @return <code>true</code> to optimize.
   */
  public boolean isOptimizationEnabled() {
    return optimizationEnabled;
  }

  /**
   * @param optimizationEnabled <code>true</code> to optimize.
   */
  public void setOptimizationEnabled(boolean optimizationEnabled) {
    this.optimizationEnabled = optimizationEnabled;
  }
}
