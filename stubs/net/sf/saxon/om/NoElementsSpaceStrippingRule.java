// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

/**
 * Stand-in for the engine's rule that keeps every whitespace text node.
 */
public final class NoElementsSpaceStrippingRule implements SpaceStrippingRule {

  private static final NoElementsSpaceStrippingRule INSTANCE = new NoElementsSpaceStrippingRule();

  private NoElementsSpaceStrippingRule() {
  }

  /**
   * @return The rule.
   */
  public static NoElementsSpaceStrippingRule getInstance() {
    return INSTANCE;
  }
}
