// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.sort;

import net.sf.saxon.lib.StringCollator;

/**
 * Stand-in for the engine's comparer of atomic values.
 */
public interface AtomicComparer {

  /**
   * @return The collation of strings.
   */
  StringCollator getCollator();
}
