// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.trans;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.saxon.expr.Component;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.XPathContextMinor;
import net.sf.saxon.om.AxisInfo;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.TreeInfo;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.tree.iter.AxisIterator;
import net.sf.saxon.tree.iter.ManualIterator;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.SequenceExtent;

/**
 * Stand-in for the engine's key definitions of a package: the stand-in's compiler defines none.
 */
public class KeyManager {

  /**
   * Writes the key definitions: there are none.
   *
   * @param presenter      Where the package is written.
   * @param componentIdMap The ids of the components written so far.
   */
  public void exportKeys(ExpressionPresenter presenter, Map<Component, Integer> componentIdMap) {
  }

  /**
   * Finds the nodes of a document whose key value equals the one sought, by reading the whole
   * document: the stand-in builds no index.
   *
   * @param keySet      The key.
   * @param document    The document.
   * @param soughtValue The key value sought.
   * @param context     The dynamic context.
   * @return The nodes, in document order.
   * @throws XPathException If evaluating a key value fails.
   */
  public SequenceIterator<Item> selectByKey(KeyDefinitionSet keySet, TreeInfo document, AtomicValue soughtValue,
      XPathContext context) throws XPathException {
    List<Item> found = new ArrayList<>();
    collect(keySet, document.getRootNode(), soughtValue.getStringValue(), context.newMinorContext(), found);
    return new SequenceExtent(found).iterate();
  }

  private void collect(KeyDefinitionSet keySet, NodeInfo parent, String sought, XPathContextMinor context,
      List<Item> found) throws XPathException {
    AxisIterator children = parent.iterateAxis(AxisInfo.CHILD);
    for (NodeInfo node; (node = children.next()) != null;) {
      if (keySet.getMatch().matches(node, null)) {
        context.setCurrentIterator(new ManualIterator(node));
        SequenceIterator<? extends Item> keys = keySet.getUse().iterate(context);
        for (Item key; (key = keys.next()) != null;) {
          if (key.getStringValue().equals(sought)) {
            found.add(node);
            break;
          }
        }
      }
      collect(keySet, node, sought, context, found);
    }
  }
}
