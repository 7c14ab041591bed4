// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.parser;

/**
 * Stand-in for the engine's set of optimizations, one bit each.
 */
public class OptimizerOptions {

  private final int options;

  /**
   * @param options The bits of the optimizations that are on; -1 for all.
   */
  public OptimizerOptions(int options) {
    this.options = options;
  }

  /**
   * @return The bits, as a binary number.
   */
  @Override
  public String toString() {
    return Integer.toBinaryString(options);
  }
}
