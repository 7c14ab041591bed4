// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.value;

/**
 * Stand-in for the engine's dates and times: a lexical form that may end in a timezone.
 */
public abstract class CalendarValue extends AtomicValue {

  /**
   * @param value The lexical form.
   */
  protected CalendarValue(String value) {
    super(value);
  }

  /**
   * @return <code>true</code> if the value has a timezone.
   */
  public boolean hasTimezone() {
    return getStringValue().matches(".*(Z|[+-]\\d\\d:\\d\\d)");
  }
}
