// Stand-in for the project's streaming run-time, which this repository does not hold: what turns an expression into the pattern of the nodes it reads.
package com.welromex.ee.stream;

import java.util.List;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.pattern.Pattern;

public class StreamingPatternMaker {

  /**
   * @param reasons Where reasons for failure go, or <code>null</code>.
   * @return The expression's streaming pattern, or <code>null</code> if it has none.
   */
  public static Pattern makeStreamingPattern(Expression expression, Configuration config, List<String> reasons) {
    return expression.toStreamingPattern(config);
  }
}
