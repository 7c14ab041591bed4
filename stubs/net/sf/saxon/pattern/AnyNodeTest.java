// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.pattern;

import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.type.TypeHierarchy;

/**
 * Stand-in for the engine's type node(), which every node matches.
 */
public final class AnyNodeTest extends NodeTest {

  private static final AnyNodeTest INSTANCE = new AnyNodeTest();

  private AnyNodeTest() {
  }

  /**
   * @return The type node().
   */
  public static AnyNodeTest getInstance() {
    return INSTANCE;
  }

  /**
   * @return 0: nodes of any kind.
   */
  @Override
  public int getPrimitiveType() {
    return 0;
  }

  @Override
  public boolean matches(Item item, TypeHierarchy th) {
    return item instanceof NodeInfo;
  }

  @Override
  public String toExportString() {
    return "node()";
  }
}
