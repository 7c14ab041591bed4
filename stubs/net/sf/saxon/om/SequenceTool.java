// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

import net.sf.saxon.value.LazySequence;

/**
 * Stand-in for the engine's utilities on sequences.
 */
public final class SequenceTool {

  private SequenceTool() {
  }

  /**
   * @param iterator An iterator.
   * @return A sequence that reads its items from the iterator when they are asked for.
   */
  public static Sequence toLazySequence(SequenceIterator<? extends Item> iterator) {
    return new LazySequence(iterator);
  }
}
