// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.value.StringValue;

/**
 * Stand-in for the engine's literal of a string.
 */
public class StringLiteral extends Literal {

  /**
   * @param value The string.
   */
  public StringLiteral(String value) {
    super(new StringValue(value));
  }

  /**
   * @return The string.
   */
  public String getStringValue() {
    return getValue().getStringValue();
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new StringLiteral(getStringValue());
  }
}
