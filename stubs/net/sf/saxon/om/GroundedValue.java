// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

/**
 * Stand-in for the engine's materialized sequence.
 *
 * @param <T> The type of its items.
 */
public interface GroundedValue<T extends Item> extends Sequence {

  @Override
  T head();

  @Override
  SequenceIterator<T> iterate();
}
