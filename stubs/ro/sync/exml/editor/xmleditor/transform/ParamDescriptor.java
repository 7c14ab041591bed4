// Stand-in for the XML editor (host) API, written for this project; not the editor itself.
package ro.sync.exml.editor.xmleditor.transform;

/**
 * Stand-in for the editor's descriptor of a transformation parameter, named in Clark notation
 * ({namespace}local) or by a local name alone.
 */
public class ParamDescriptor {

  private final String namespace;
  private final String localName;

  /**
   * @param name The name, {namespace}local or local.
   */
  public ParamDescriptor(String name) {
    int end = name.startsWith("{") ? name.indexOf('}') : -1;
    this.namespace = end == -1 ? "" : name.substring(1, end);
    this.localName = name.substring(end + 1);
  }

  /**
   * @return The prefix; a name in Clark notation has none.
   */
  public String getPrefix() {
    return null;
  }

  /**
   * @return The namespace, "" for none.
   */
  public String getNamespace() {
    return namespace;
  }

  /**
   * @return The local name.
   */
  public String getLocalName() {
    return localName;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof ParamDescriptor && toString().equals(obj.toString());
  }

  @Override
  public int hashCode() {
    return toString().hashCode();
  }

  @Override
  public String toString() {
    return namespace.isEmpty() ? localName : "{" + namespace + "}" + localName;
  }
}
