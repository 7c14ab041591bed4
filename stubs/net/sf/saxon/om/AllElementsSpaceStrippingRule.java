// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

/**
 * Stand-in for the engine's rule that strips whitespace text nodes in every element.
 */
public final class AllElementsSpaceStrippingRule implements SpaceStrippingRule {

  private static final AllElementsSpaceStrippingRule INSTANCE = new AllElementsSpaceStrippingRule();

  private AllElementsSpaceStrippingRule() {
  }

  /**
   * @return The rule.
   */
  public static AllElementsSpaceStrippingRule getInstance() {
    return INSTANCE;
  }
}
