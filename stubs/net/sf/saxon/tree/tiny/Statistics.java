// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.tree.tiny;

/**
 * Stand-in for the engine's expected sizes of trees, a hint for the space a builder sets aside.
 */
public final class Statistics {

  /** The expected sizes of result trees. */
  public static final Statistics RESULT_TREE_STATISTICS = new Statistics();

  private Statistics() {
  }
}
