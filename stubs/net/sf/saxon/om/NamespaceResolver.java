// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

/**
 * Stand-in for the engine's resolver of namespace prefixes.
 */
public interface NamespaceResolver {

  /**
   * @param prefix     A prefix, "" for the default namespace.
   * @param useDefault <code>true</code> to give the default namespace for "".
   * @return The URI it is bound to, or <code>null</code> if it is not bound.
   */
  NamespaceUri getURIForPrefix(String prefix, boolean useDefault);
}
