// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.sort;

import net.sf.saxon.lib.StringCollator;

/**
 * Stand-in for the engine's Unicode codepoint collation: strings compare by their code points.
 */
public final class CodepointCollator implements StringCollator {

  private static final CodepointCollator INSTANCE = new CodepointCollator();

  private CodepointCollator() {
  }

  @Override
  public String getCollationURI() {
    return "http://www.w3.org/2005/xpath-functions/collation/codepoint";
  }

  /**
   * @return The codepoint collation.
   */
  public static CodepointCollator getInstance() {
    return INSTANCE;
  }
}
