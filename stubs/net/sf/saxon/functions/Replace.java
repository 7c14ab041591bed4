// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.functions;

import java.util.regex.PatternSyntaxException;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.StringValue;

/**
 * Stand-in for the engine's fn:replace with a pattern and a replacement (no flags), by Java's
 * regular expressions.
 */
public class Replace extends SystemFunction {

  @Override
  public Sequence<?> call(XPathContext context, Sequence[] arguments) throws XPathException {
    try {
      return new StringValue(String_1.string(arguments[0]).replaceAll(String_1.string(arguments[1]),
          String_1.string(arguments[2])));
    } catch (PatternSyntaxException e) {
      throw new XPathException("Invalid regular expression: " + e.getMessage(), "FORX0002");
    }
  }
}
