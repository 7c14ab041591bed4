// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

/**
 * Stand-in for the engine's name of a node made of a prefix, a namespace URI and a local part.
 */
public class FingerprintedQName implements NodeName {

  private final String prefix;
  private final NamespaceUri uri;
  private final String localName;

  /**
   * @param prefix    The prefix, "" for none.
   * @param uri       The namespace URI, "" for none.
   * @param localName The local part.
   */
  public FingerprintedQName(String prefix, String uri, String localName) {
    this(prefix, NamespaceUri.of(uri), localName);
  }

  /**
   * @param prefix    The prefix, "" for none.
   * @param uri       The namespace URI.
   * @param localName The local part.
   */
  public FingerprintedQName(String prefix, NamespaceUri uri, String localName) {
    this.prefix = prefix;
    this.uri = uri;
    this.localName = localName;
  }

  @Override
  public String getPrefix() {
    return prefix;
  }

  @Override
  public NamespaceUri getNamespaceUri() {
    return uri;
  }

  @Override
  public String getLocalPart() {
    return localName;
  }
}
