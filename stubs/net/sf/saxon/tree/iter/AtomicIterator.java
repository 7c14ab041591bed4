// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.tree.iter;

import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.value.AtomicValue;

/**
 * Stand-in for the engine's iterator over atomic values.
 */
public interface AtomicIterator extends SequenceIterator<AtomicValue> {

  @Override
  AtomicValue next();
}
