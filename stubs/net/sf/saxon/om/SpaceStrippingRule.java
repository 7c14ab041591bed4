// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

import net.sf.saxon.trace.ExpressionPresenter;

/**
 * Stand-in for the engine's rule saying which whitespace text nodes a parsed tree keeps.
 */
public interface SpaceStrippingRule {

  /**
   * Writes the rule, by the name of its class, into an exported package.
   *
   * @param presenter Where the package is written.
   */
  default void export(ExpressionPresenter presenter) {
    presenter.startElement("strip");
    presenter.emitAttribute("rule", getClass().getSimpleName());
    presenter.endElement();
  }
}
