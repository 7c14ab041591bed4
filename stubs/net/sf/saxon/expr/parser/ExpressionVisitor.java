// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.parser;

import net.sf.saxon.Configuration;

/**
 * Stand-in for the engine's visitor of an expression tree during type checking and optimization.
 */
public class ExpressionVisitor {

  private final Configuration config;

  /**
   * @param config The configuration.
   */
  public ExpressionVisitor(Configuration config) {
    this.config = config;
  }

  /**
   * @return The configuration.
   */
  public Configuration getConfiguration() {
    return config;
  }
}
