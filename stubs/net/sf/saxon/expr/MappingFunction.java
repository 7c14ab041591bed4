// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;

/**
 * Maps an item to a sequence.
 */
public interface MappingFunction<F extends Item, T extends Item> {

  SequenceIterator<? extends T> map(F item) throws XPathException;
}
