// Stand-in for the XML editor (host) API, written for this project; not the editor itself.
package ro.sync.exml.options;

/**
 * Stand-in for the editor's global options: each is read from the Java system property of the same
 * name.
 */
public class Options {

  private static final Options INSTANCE = new Options();

  /**
   * @return The options.
   */
  public static Options getInstance() {
    return INSTANCE;
  }

  /**
   * @param key The option.
   * @return Its value, or <code>null</code> when it is not set.
   */
  public String getStringProperty(String key) {
    return System.getProperty(key);
  }

  /**
   * @param key The option.
   * @return <code>true</code> when it is set to "true".
   */
  public boolean getBooleanProperty(String key) {
    return Boolean.getBoolean(key);
  }
}
