// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.instruct;

import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.UncheckedXPathException;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's sequence of expressions, the comma operator: their values one after another.
 */
public class Block extends Expression {

  private final List<Operand> children = new ArrayList<>();

  /**
   * @param children The expressions.
   */
  public Block(Expression[] children) {
    for (Expression child : children) {
      this.children.add(new Operand(this, child));
    }
  }

  @Override
  public Iterable<Operand> operands() {
    return children;
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    Expression[] copies = new Expression[children.size()];
    for (int i = 0; i < copies.length; i++) {
      copies[i] = children.get(i).getChildExpression().copy(rebindings);
    }
    return new Block(copies);
  }

  @Override
  public void export(ExpressionPresenter out) throws XPathException {
    out.startElement("sequence");
    for (Operand child : children) {
      child.getChildExpression().export(out);
    }
    out.endElement();
  }

  /**
   * Has each expression process itself in turn.
   */
  @Override
  public void process(XPathContext context) throws XPathException {
    for (Operand child : children) {
      child.getChildExpression().process(context);
    }
  }

  @Override
  public SequenceIterator<? extends Item> iterate(XPathContext context) {
    return new SequenceIterator<Item>() {
      private int next;
      private SequenceIterator<? extends Item> current = () -> null;

      @Override
      public Item next() {
        Item item;
        while ((item = current.next()) == null) {
          if (next == children.size()) {
            return null;
          }
          try {
            current = children.get(next++).getChildExpression().iterate(context);
          } catch (XPathException e) {
            throw new UncheckedXPathException(e);
          }
        }
        return item;
      }
    };
  }
}
