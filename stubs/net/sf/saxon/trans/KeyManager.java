// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.trans;

import java.util.Map;

import net.sf.saxon.expr.Component;
import net.sf.saxon.trace.ExpressionPresenter;

/**
 * Stand-in for the engine's key definitions of a package: the stand-in's compiler defines none.
 */
public class KeyManager {

  /**
   * Writes the key definitions: there are none.
   *
   * @param presenter      Where the package is written.
   * @param componentIdMap The ids of the components written so far.
   */
  public void exportKeys(ExpressionPresenter presenter, Map<Component, Integer> componentIdMap) {
  }
}
