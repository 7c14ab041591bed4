// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.trans;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.pattern.NodeTest;

/**
 * Stand-in for the definitions of a key: the nodes it indexes, and the expression that gives
 * each node's key values.
 */
public class KeyDefinitionSet {

  private final NodeTest match;
  private final Expression use;

  public KeyDefinitionSet(NodeTest match, Expression use) {
    this.match = match;
    this.use = use;
  }

  public NodeTest getMatch() {
    return match;
  }

  public Expression getUse() {
    return use;
  }
}
