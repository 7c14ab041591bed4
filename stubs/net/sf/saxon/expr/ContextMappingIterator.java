// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.expr.elab.PullEvaluator;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.UncheckedXPathException;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's iterator over the results of an action evaluated with each item of the
 * focus as the context item, one after the other.
 */
public class ContextMappingIterator implements SequenceIterator<Item> {

  private final XPathContextMinor focus;
  private final PullEvaluator action;
  private SequenceIterator<? extends Item> current = () -> null;

  /**
   * @param focus  A context whose focus tracks the items.
   * @param action The action.
   */
  public ContextMappingIterator(XPathContextMinor focus, PullEvaluator action) {
    this.focus = focus;
    this.action = action;
  }

  @Override
  public Item next() {
    Item item;
    while ((item = current.next()) == null) {
      if (focus.getCurrentIterator().next() == null) {
        return null;
      }
      try {
        current = action.iterate(focus);
      } catch (XPathException e) {
        throw new UncheckedXPathException(e);
      }
    }
    return item;
  }
}
