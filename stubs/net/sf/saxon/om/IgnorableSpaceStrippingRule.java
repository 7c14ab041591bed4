// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

/**
 * Stand-in for the engine's rule that strips whitespace text nodes that the DTD or schema marks as ignorable.
 */
public final class IgnorableSpaceStrippingRule implements SpaceStrippingRule {

  private static final IgnorableSpaceStrippingRule INSTANCE = new IgnorableSpaceStrippingRule();

  private IgnorableSpaceStrippingRule() {
  }

  /**
   * @return The rule.
   */
  public static IgnorableSpaceStrippingRule getInstance() {
    return INSTANCE;
  }
}
