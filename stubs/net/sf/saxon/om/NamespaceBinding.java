// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

/**
 * Stand-in for the engine's binding of a prefix to a namespace URI.
 */
public class NamespaceBinding {

  private final String prefix;
  private final String uri;

  /**
   * @param prefix The prefix, "" for the default namespace.
   * @param uri    The namespace URI.
   */
  public NamespaceBinding(String prefix, String uri) {
    this.prefix = prefix;
    this.uri = uri;
  }

  /**
   * @return The prefix, "" for the default namespace.
   */
  public String getPrefix() {
    return prefix;
  }

  /**
   * @return The namespace URI.
   */
  public String getURI() {
    return uri;
  }
}
