// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.value;

import net.sf.saxon.type.UType;

/**
 * Stand-in for the engine's xs:date value.
 */
public final class DateValue extends CalendarValue {

  /**
   * @param value A valid lexical form.
   */
  public DateValue(String value) {
    super(value);
  }

  @Override
  public UType getUType() {
    return UType.DATE;
  }
}
