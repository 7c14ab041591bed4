// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.pattern;

import java.util.List;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.ManualIterator;

/**
 * Stand-in for the engine's pattern of a path: a node matches if the test matches it and the path,
 * evaluated from the root of its tree, selects it.
 */
public class GeneralNodePattern extends Pattern {

  private final Operand path;
  private final NodeTest test;

  /**
   * @param path The path.
   * @param test The test the nodes must match.
   */
  public GeneralNodePattern(Expression path, NodeTest test) {
    this.path = new Operand(this, path);
    this.test = test;
  }

  @Override
  public Iterable<Operand> operands() {
    return List.of(path);
  }

  @Override
  public boolean matches(Item item, XPathContext context) throws XPathException {
    if (!(item instanceof NodeInfo) || !test.matches(item, null)) {
      return false;
    }
    XPathContext focus = context.newMinorContext();
    focus.setCurrentIterator(new ManualIterator(((NodeInfo) item).getRoot(), 1));
    SequenceIterator<? extends Item> selected = path.getChildExpression().iterate(focus);
    for (Item node; (node = selected.next()) != null;) {
      if (node.equals(item)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new GeneralNodePattern(path.getChildExpression().copy(rebindings), test);
  }

  @Override
  public void export(ExpressionPresenter out) throws XPathException {
    out.startElement("p.genNode");
    out.emitAttribute("test", test.toExportString());
    path.getChildExpression().export(out);
    out.endElement();
  }
}
