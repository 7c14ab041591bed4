// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.z;

/**
 * Stand-in for the engine's set of one integer.
 */
public class IntSingletonSet implements IntSet {

  private final int value;

  /**
   * @param value The integer.
   */
  public IntSingletonSet(int value) {
    this.value = value;
  }

  @Override
  public boolean contains(int value) {
    return value == this.value;
  }

  @Override
  public int size() {
    return 1;
  }

  @Override
  public IntIterator iterator() {
    boolean[] done = {false};
    return new IntIterator() {
      @Override
      public boolean hasNext() {
        return !done[0];
      }

      @Override
      public int next() {
        done[0] = true;
        return value;
      }
    };
  }
}
