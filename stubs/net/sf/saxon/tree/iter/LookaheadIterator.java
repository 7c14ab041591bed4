// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.tree.iter;

import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;

public interface LookaheadIterator<T extends Item> extends SequenceIterator<T> {

  boolean hasNext();
}
