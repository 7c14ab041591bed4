// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.s9api;

/**
 * Stand-in for the engine's languages that expressions are written in.
 */
public enum HostLanguage {
  /** XSLT. */
  XSLT,
  /** XQuery. */
  XQUERY,
  /** XPath. */
  XPATH
}
