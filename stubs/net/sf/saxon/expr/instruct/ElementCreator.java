// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.instruct;

import net.sf.saxon.expr.Expression;

/**
 * Stand-in for an element constructor, with the expression of its content.
 */
public abstract class ElementCreator extends Expression {

  private final Expression content;

  protected ElementCreator(Expression content) {
    this.content = content;
  }

  public Expression getContentExpression() {
    return content;
  }
}
