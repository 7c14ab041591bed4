// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.value;

import net.sf.saxon.om.NamespaceUri;
import net.sf.saxon.type.UType;

/**
 * Stand-in for the engine's xs:QName value.
 */
public final class QNameValue extends AtomicValue {

  private final String prefix;
  private final NamespaceUri uri;
  private final String localName;

  /**
   * @param prefix    The prefix, "" for none.
   * @param uri       The namespace URI.
   * @param localName The local part.
   */
  public QNameValue(String prefix, NamespaceUri uri, String localName) {
    super("Q{" + uri + "}" + localName);
    this.prefix = prefix;
    this.uri = uri;
    this.localName = localName;
  }

  /**
   * @return The prefix, "" for none.
   */
  public String getPrefix() {
    return prefix;
  }

  /**
   * @return The namespace URI.
   */
  public NamespaceUri getNamespaceURI() {
    return uri;
  }

  /**
   * @return The local part.
   */
  public String getLocalName() {
    return localName;
  }

  @Override
  public UType getUType() {
    return UType.QNAME;
  }
}
