// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

/**
 * Stand-in for the engine's qualified name.
 */
public final class StructuredQName {

  private final String prefix;
  private final String uri;
  private final String localName;

  /**
   * @param prefix    The prefix, "" for none.
   * @param uri       The namespace URI, "" or <code>null</code> for none.
   * @param localName The local name.
   */
  public StructuredQName(String prefix, String uri, String localName) {
    this.prefix = prefix == null ? "" : prefix;
    this.uri = uri == null ? "" : uri;
    this.localName = localName;
  }

  /**
   * @param name A name as "{uri}local", or "local" in no namespace.
   * @return The name, without a prefix.
   */
  public static StructuredQName fromClarkName(String name) {
    if (name.startsWith("{")) {
      int close = name.indexOf('}');
      return new StructuredQName("", name.substring(1, close), name.substring(close + 1));
    }
    return new StructuredQName("", "", name);
  }

  /**
   * @param name A name as "Q{uri}local", or "local" in no namespace.
   * @return The name, without a prefix.
   */
  public static StructuredQName fromEQName(String name) {
    return fromClarkName(name.startsWith("Q{") ? name.substring(1) : name);
  }

  /**
   * @return The local part.
   */
  public String getLocalPart() {
    return localName;
  }

  /**
   * @return The namespace URI, "" for none.
   */
  public String getURI() {
    return uri;
  }

  /**
   * @return The name as prefix:local, or local without a prefix.
   */
  public String getDisplayName() {
    return prefix.isEmpty() ? localName : prefix + ":" + localName;
  }

  /**
   * @return The name in the form Q{uri}local, or the local name alone when it has no namespace.
   */
  public String getEQName() {
    return uri.isEmpty() ? localName : "Q{" + uri + "}" + localName;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof StructuredQName && getEQName().equals(((StructuredQName) obj).getEQName());
  }

  @Override
  public int hashCode() {
    return getEQName().hashCode();
  }
}
