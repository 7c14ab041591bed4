// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.lib;

import net.sf.saxon.om.SpaceStrippingRule;

/**
 * Stand-in for the engine's immutable options for parsing source documents.
 */
public final class ParseOptions {

  private final SpaceStrippingRule spaceStrippingRule;

  /**
   * @param spaceStrippingRule The whitespace rule, or <code>null</code> for the default.
   */
  public ParseOptions(SpaceStrippingRule spaceStrippingRule) {
    this.spaceStrippingRule = spaceStrippingRule;
  }

  /**
   * @return The whitespace rule, or <code>null</code> for the default.
   */
  public SpaceStrippingRule getSpaceStrippingRule() {
    return spaceStrippingRule;
  }

  /**
   * @param rule The whitespace rule.
   * @return New options with that rule; these stay as they are.
   */
  public ParseOptions withSpaceStrippingRule(SpaceStrippingRule rule) {
    return new ParseOptions(rule);
  }
}
