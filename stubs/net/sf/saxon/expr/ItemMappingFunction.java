// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.om.Item;
import net.sf.saxon.trans.XPathException;

/**
 * Maps an item to one item or none.
 */
public interface ItemMappingFunction<F extends Item, T extends Item> {

  T mapItem(F item) throws XPathException;
}
