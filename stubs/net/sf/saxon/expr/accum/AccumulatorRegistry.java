// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.accum;

import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.expr.instruct.ComponentCode;

/**
 * Stand-in for the engine's accumulators of a package.
 */
public class AccumulatorRegistry {

  private final List<ComponentCode> accumulators = new ArrayList<>();

  /**
   * @return The accumulators.
   */
  public Iterable<ComponentCode> getAllAccumulators() {
    return accumulators;
  }
}
