// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

/**
 * Stand-in for the engine's namespace URI.
 */
public final class NamespaceUri {

  /** No namespace. */
  public static final NamespaceUri NULL = new NamespaceUri("");
  /** The XML namespace. */
  public static final NamespaceUri XML = new NamespaceUri("http://www.w3.org/XML/1998/namespace");

  private final String uri;

  private NamespaceUri(String uri) {
    this.uri = uri;
  }

  /**
   * @param uri A URI, "" for none.
   * @return It as a namespace URI.
   */
  public static NamespaceUri of(String uri) {
    return uri.isEmpty() ? NULL : new NamespaceUri(uri);
  }

  /**
   * @return <code>true</code> for no namespace.
   */
  public boolean isEmpty() {
    return uri.isEmpty();
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof NamespaceUri && ((NamespaceUri) obj).uri.equals(uri);
  }

  @Override
  public int hashCode() {
    return uri.hashCode();
  }

  @Override
  public String toString() {
    return uri;
  }
}
