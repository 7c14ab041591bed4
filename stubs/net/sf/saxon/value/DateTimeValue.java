// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.value;

import java.time.OffsetDateTime;
import java.util.GregorianCalendar;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.type.UType;

/**
 * Stand-in for the engine's xs:dateTime value.
 */
public final class DateTimeValue extends CalendarValue {

  private DateTimeValue(String value) {
    super(value);
  }

  /**
   * @param value A valid lexical form.
   * @return Its value.
   */
  public static DateTimeValue makeDateTimeValue(String value) {
    return new DateTimeValue(value);
  }

  /**
   * @param calendar          A date and time.
   * @param timezoneSpecified <code>true</code> to keep its timezone.
   */
  public DateTimeValue(GregorianCalendar calendar, boolean timezoneSpecified) {
    this(timezoneSpecified ? calendar.toZonedDateTime().toOffsetDateTime().toString()
        : calendar.toZonedDateTime().toLocalDateTime().toString());
  }

  /**
   * @param context The dynamic context, or <code>null</code>.
   * @return The current date and time, with the timezone of this machine.
   */
  public static DateTimeValue getCurrentDateTime(XPathContext context) {
    return new DateTimeValue(OffsetDateTime.now().toString());
  }

  @Override
  public UType getUType() {
    return UType.DATE_TIME;
  }
}
