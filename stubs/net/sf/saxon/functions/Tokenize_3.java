// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.functions;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceExtent;
import net.sf.saxon.value.StringValue;

/**
 * Stand-in for the engine's fn:tokenize with a pattern (and flags: the stand-in reads none): the
 * parts of the string between matches of the pattern, by Java's regular expressions.
 */
public class Tokenize_3 extends SystemFunction {

  @Override
  public Sequence<?> call(XPathContext context, Sequence[] arguments) throws XPathException {
    String input = String_1.string(arguments[0]);
    List<Item> tokens = new ArrayList<>();
    if (!input.isEmpty()) {
      try {
        for (String token : input.split(String_1.string(arguments[1]), -1)) {
          tokens.add(new StringValue(token));
        }
      } catch (PatternSyntaxException e) {
        throw new XPathException("Invalid regular expression: " + e.getMessage(), "FORX0002");
      }
    }
    return new SequenceExtent(tokens);
  }
}
