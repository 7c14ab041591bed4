// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.trans;

import net.sf.saxon.trace.ExpressionPresenter;

/**
 * Stand-in for the engine's state of a search for the rule of a mode that matches an item.
 */
public class RuleSearchState {

  /** The mode searched, or <code>null</code>. */
  protected final SimpleMode mode;
  /** The number of checks made since the last reset. */
  protected int calls;

  /**
   * @param mode The mode searched, or <code>null</code>.
   */
  public RuleSearchState(SimpleMode mode) {
    this.mode = mode;
  }

  /**
   * Starts the search of a new item.
   */
  public void resetBasic() {
    calls = 0;
  }

  /**
   * @param out Where properties of the state are written: the base state has none.
   */
  public void otherProperties(ExpressionPresenter out) {
  }
}
