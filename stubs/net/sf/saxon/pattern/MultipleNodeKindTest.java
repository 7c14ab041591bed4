// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.pattern;

import java.util.Arrays;

import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.type.TypeHierarchy;

/**
 * Stand-in for the engine's test of several kinds of node.
 */
public class MultipleNodeKindTest extends NodeTest {

  private final int[] kinds;

  /**
   * @param kinds The kinds.
   */
  public MultipleNodeKindTest(int... kinds) {
    this.kinds = kinds;
  }

  @Override
  public int getPrimitiveType() {
    return kinds.length == 1 ? kinds[0] : 0;
  }

  @Override
  public boolean matches(Item item, TypeHierarchy th) {
    return item instanceof NodeInfo && Arrays.stream(kinds).anyMatch(kind -> kind == ((NodeInfo) item).getNodeKind());
  }

  @Override
  public String toExportString() {
    return "node-kinds" + Arrays.toString(kinds);
  }
}
