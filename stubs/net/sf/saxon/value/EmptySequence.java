// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.value;

import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.tree.iter.UnfailingIterator;

/**
 * Stand-in for the engine's empty sequence.
 */
public final class EmptySequence implements GroundedValue<Item> {

  private static final EmptySequence INSTANCE = new EmptySequence();

  private EmptySequence() {
  }

  /**
   * @return The empty sequence.
   */
  public static EmptySequence getInstance() {
    return INSTANCE;
  }

  @Override
  public Item head() {
    return null;
  }

  @Override
  public UnfailingIterator<Item> iterate() {
    return () -> null;
  }
}
