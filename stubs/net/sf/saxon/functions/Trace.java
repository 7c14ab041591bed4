// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.functions;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.Logger;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.SequenceTool;
import net.sf.saxon.trans.XPathException;

/**
 * fn:trace: returns its first argument, writing each item with the label to the trace destination.
 */
public class Trace extends SystemFunction {

  @Override
  public Sequence<?> call(XPathContext context, Sequence[] arguments) throws XPathException {
    Sequence<?> value = SequenceTool.toGroundedValue(arguments[0].iterate());
    Logger out = context.getController().getTraceFunctionDestination();
    if (out != null) {
      String label = String_1.string(arguments[1]);
      SequenceIterator<?> items = value.iterate();
      for (Item item; (item = items.next()) != null;) {
        traceItem(item, label, out);
      }
    }
    return value;
  }

  /**
   * Writes the label and the item's string value, or the label alone for no item.
   */
  public static void traceItem(Item value, String label, Logger out) {
    out.println(value == null ? label : label + ": " + value.getStringValue(), Logger.INFO);
  }
}
