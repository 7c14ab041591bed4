// Stand-in for the XML editor (host) API, written for this project; not the editor itself.
package ro.sync.exml.plugin.transform;

/**
 * Stand-in for the editor's choice of processor edition.
 */
public enum SaxonEdition {
  HE, PE, EE
}
