// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.pattern;

import net.sf.saxon.expr.parser.Token;
import net.sf.saxon.om.Item;
import net.sf.saxon.type.TypeHierarchy;

/**
 * Stand-in for the engine's union, intersection or difference of two node tests.
 */
public class CombinedNodeTest extends NodeTest {

  private final NodeTest first;
  private final int operator;
  private final NodeTest second;

  /**
   * @param first    A test.
   * @param operator The union, intersect or except operator.
   * @param second   Another test.
   */
  public CombinedNodeTest(NodeTest first, int operator, NodeTest second) {
    this.first = first;
    this.operator = operator;
    this.second = second;
  }

  /**
   * @return The two tests.
   */
  public NodeTest[] getComponentNodeTests() {
    return new NodeTest[] {first, second};
  }

  /**
   * @return The operator.
   */
  public int getOperator() {
    return operator;
  }

  @Override
  public int getPrimitiveType() {
    return first.getPrimitiveType() == second.getPrimitiveType() ? first.getPrimitiveType() : 0;
  }

  @Override
  public boolean matches(Item item, TypeHierarchy th) {
    boolean a = first.matches(item, th);
    boolean b = second.matches(item, th);
    return operator == Token.UNION ? a || b : operator == Token.INTERSECT ? a && b : a && !b;
  }

  @Override
  public String toExportString() {
    return "(" + first.toExportString() + (operator == Token.UNION ? "|" : operator == Token.INTERSECT
        ? " intersect " : " except ") + second.toExportString() + ")";
  }
}
