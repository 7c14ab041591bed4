// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.lib;

/**
 * Stand-in for the engine's collation of strings.
 */
public interface StringCollator {

  /**
   * @return The URI of the collation.
   */
  String getCollationURI();
}
