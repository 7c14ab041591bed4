// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.functions;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.StringValue;

/**
 * Stand-in for the engine's fn:string with one argument.
 */
public class String_1 extends SystemFunction {

  /**
   * @param value A value of no item or one.
   * @return Its string value, "" for none.
   * @throws XPathException If evaluating it fails.
   */
  static String string(Sequence<?> value) throws XPathException {
    Item item = value.head();
    return item == null ? "" : item.getStringValue();
  }

  @Override
  public Sequence<?> call(XPathContext context, Sequence[] arguments) throws XPathException {
    return new StringValue(string(arguments[0]));
  }
}
