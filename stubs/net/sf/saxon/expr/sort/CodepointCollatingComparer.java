// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.sort;

import net.sf.saxon.lib.StringCollator;

/**
 * Stand-in for the engine's comparer of strings by code points.
 */
public final class CodepointCollatingComparer implements AtomicComparer {

  private static final CodepointCollatingComparer INSTANCE = new CodepointCollatingComparer();

  private CodepointCollatingComparer() {
  }

  /**
   * @return The comparer.
   */
  public static CodepointCollatingComparer getInstance() {
    return INSTANCE;
  }

  @Override
  public StringCollator getCollator() {
    return CodepointCollator.getInstance();
  }

  @Override
  public String toString() {
    return "CodepointCollatingComparer";
  }
}
