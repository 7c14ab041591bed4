// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.sort;

import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.om.AxisInfo;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.tree.iter.AxisIterator;

/**
 * Compares nodes by document order; nodes of different trees in an order that stays the same
 * while they live.
 */
public final class GlobalOrderComparer {

  private static final GlobalOrderComparer INSTANCE = new GlobalOrderComparer();

  public static GlobalOrderComparer getInstance() {
    return INSTANCE;
  }

  /**
   * @return Negative if the first node comes first, 0 if they are the same node, else positive.
   */
  public int compare(Item a, Item b) {
    List<Integer> pathA = path((NodeInfo) a);
    List<Integer> pathB = path((NodeInfo) b);
    NodeInfo rootA = ((NodeInfo) a).getRoot();
    NodeInfo rootB = ((NodeInfo) b).getRoot();
    if (rootA != rootB) {
      return Integer.compare(System.identityHashCode(rootA), System.identityHashCode(rootB));
    }
    for (int i = 0; i < Math.min(pathA.size(), pathB.size()); i++) {
      if (!pathA.get(i).equals(pathB.get(i))) {
        return Integer.compare(pathA.get(i), pathB.get(i));
      }
    }
    return Integer.compare(pathA.size(), pathB.size());
  }

  /** The positions of the node and its ancestors among their parents' attributes, then children. */
  private static List<Integer> path(NodeInfo node) {
    List<Integer> path = new ArrayList<>();
    for (NodeInfo parent; (parent = node.getParent()) != null; node = parent) {
      int position = 0;
      for (int axis : new int[] {AxisInfo.ATTRIBUTE, AxisInfo.CHILD}) {
        AxisIterator siblings = parent.iterateAxis(axis);
        for (NodeInfo sibling; (sibling = siblings.next()) != null && !sibling.isSameNodeInfo(node);) {
          position++;
        }
      }
      path.add(0, position);
    }
    return path;
  }
}
