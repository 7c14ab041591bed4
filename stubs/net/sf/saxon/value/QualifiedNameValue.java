// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.value;

/**
 * Stand-in for the engine's base of values that are names with a namespace (xs:NOTATION). The
 * stand-in's xs:QName, {@link QNameValue}, gives its namespace as a namespace URI, not a string,
 * and is no qualified name value here.
 */
public abstract class QualifiedNameValue extends AtomicValue {

  /**
   * @param value The lexical form.
   */
  protected QualifiedNameValue(String value) {
    super(value);
  }

  /**
   * @return The prefix, "" for none.
   */
  public abstract String getPrefix();

  /**
   * @return The namespace URI, "" for none.
   */
  public abstract String getNamespaceURI();
}
