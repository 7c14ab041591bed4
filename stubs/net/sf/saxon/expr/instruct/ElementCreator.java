// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.instruct;

import net.sf.saxon.event.SequenceReceiver;
import net.sf.saxon.event.TreeReceiver;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.linked.LinkedTreeBuilder;

/**
 * Stand-in for an element constructor, with the expression of its content: pushed, it writes the
 * element to the context's receiver; pulled, it gives the element built in a tree of its own.
 */
public abstract class ElementCreator extends Expression {

  private final Expression content;

  protected ElementCreator(Expression content) {
    this.content = content;
  }

  public Expression getContentExpression() {
    return content;
  }

  /**
   * @param context The dynamic context.
   * @return The name of the element.
   * @throws XPathException If the name is not valid.
   */
  protected abstract NodeName getElementName(XPathContext context) throws XPathException;

  @Override
  public void process(XPathContext context) throws XPathException {
    SequenceReceiver out = context.getReceiver();
    out.startElement(getElementName(context), null, getLocation(), 0);
    out.startContent();
    content.process(context);
    out.endElement();
  }

  @Override
  public SequenceIterator<? extends Item> iterate(XPathContext context) throws XPathException {
    LinkedTreeBuilder builder = new LinkedTreeBuilder(context.getController().makePipelineConfiguration());
    XPathContext building = context.newMinorContext();
    building.setReceiver(new TreeReceiver(builder));
    process(building);
    return builder.getCurrentRoot().iterate();
  }
}
