// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.tree.iter;

import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;

/**
 * Stand-in for the engine's iterator over values already known, which cannot fail.
 *
 * @param <T> The type of the items.
 */
public interface UnfailingIterator<T extends Item> extends SequenceIterator<T> {
}
