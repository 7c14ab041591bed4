// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.functions;

import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceExtent;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Whitespace;

/**
 * Stand-in for the engine's fn:tokenize with one argument: the parts of the string between runs
 * of whitespace, leading and trailing whitespace aside.
 */
public class Tokenize_1 extends SystemFunction {

  @Override
  public Sequence<?> call(XPathContext context, Sequence[] arguments) throws XPathException {
    String input = Whitespace.trimWhitespace(String_1.string(arguments[0])).toString();
    List<Item> tokens = new ArrayList<>();
    for (String token : input.isEmpty() ? new String[0] : input.split("[ \\t\\n\\r]+")) {
      tokens.add(new StringValue(token));
    }
    return new SequenceExtent(tokens);
  }
}
