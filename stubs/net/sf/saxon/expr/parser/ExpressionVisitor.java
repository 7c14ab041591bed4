// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.parser;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.StaticContext;

/**
 * Stand-in for the engine's visitor of an expression tree during type checking and optimization.
 */
public class ExpressionVisitor {

  private final Configuration config;
  private StaticContext staticContext;

  /**
   * @param config The configuration.
   */
  public ExpressionVisitor(Configuration config) {
    this.config = config;
  }

  /**
   * @param env A static context.
   * @return A visitor of the expressions of that context.
   */
  public static ExpressionVisitor make(StaticContext env) {
    ExpressionVisitor visitor = new ExpressionVisitor(env.getConfiguration());
    visitor.setStaticContext(env);
    return visitor;
  }

  /**
   * @param env The static context of the expressions visited.
   */
  public void setStaticContext(StaticContext env) {
    this.staticContext = env;
  }

  /**
   * @return The static context of the expressions visited, or <code>null</code>.
   */
  public StaticContext getStaticContext() {
    return staticContext;
  }

  /**
   * @return The configuration.
   */
  public Configuration getConfiguration() {
    return config;
  }
}
