// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.sort;

/**
 * Stand-in for the engine's Unicode codepoint collation: strings compare by their code points.
 */
public final class CodepointCollator {

  private static final CodepointCollator INSTANCE = new CodepointCollator();

  private CodepointCollator() {
  }

  /**
   * @return The codepoint collation.
   */
  public static CodepointCollator getInstance() {
    return INSTANCE;
  }
}
