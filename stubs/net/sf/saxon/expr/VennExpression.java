// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import com.welromex.ee.stream.adjunct.StreamingAdjunct;
import com.welromex.ee.stream.adjunct.VennExpressionAdjunct;

import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.expr.parser.Token;
import net.sf.saxon.expr.sort.GlobalOrderComparer;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceExtent;

/**
 * union, intersect or except of two sequences of nodes, in document order.
 */
public class VennExpression extends BinaryExpression {

  public VennExpression(Expression lhs, int operator, Expression rhs) {
    super(lhs, operator, rhs);
  }

  @Override
  public SequenceIterator<? extends Item> iterate(XPathContext context) throws XPathException {
    // This stub reads both operands into lists, drops duplicates by a linear scan and sorts at the
    // end, unlike Saxon, which merges the two node streams lazily in document order.
    List<Item> lhs = list(getLhsExpression().iterate(context));
    List<Item> rhs = list(getRhsExpression().iterate(context));
    List<Item> result = new ArrayList<>();
    for (Item node : lhs) {
      if (getOperator() == Token.UNION || (getOperator() == Token.INTERSECT) == contains(rhs, node)) {
        add(result, node);
      }
    }
    if (getOperator() == Token.UNION) {
      for (Item node : rhs) {
        add(result, node);
      }
    }
    result.sort(GlobalOrderComparer.getInstance()::compare);
    return new SequenceExtent(result).iterate();
  }

  private static List<Item> list(SequenceIterator<? extends Item> items) {
    List<Item> list = new ArrayList<>();
    for (Item item; (item = items.next()) != null;) {
      list.add(item);
    }
    return list;
  }

  private static boolean contains(List<Item> nodes, Item node) {
    for (Item other : nodes) {
      if (GlobalOrderComparer.getInstance().compare(other, node) == 0) {
        return true;
      }
    }
    return false;
  }

  private static void add(List<Item> nodes, Item node) {
    if (!contains(nodes, node)) {
      nodes.add(node);
    }
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new VennExpression(getLhsExpression().copy(rebindings), getOperator(), getRhsExpression().copy(rebindings));
  }

  @Override
  protected StreamingAdjunct getStreamingAdjunct() {
    return new VennExpressionAdjunct();
  }
}
