// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.value;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.GregorianCalendar;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.type.UType;

/**
 * Stand-in for the engine's xs:dateTime value, held in its lexical form (seconds always written).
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
    this(timezoneSpecified ? DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(calendar.toZonedDateTime())
        : DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(calendar.toZonedDateTime()));
  }

  /**
   * @param context The dynamic context, or <code>null</code>.
   * @return The current date and time, with the timezone of this machine.
   */
  public static DateTimeValue getCurrentDateTime(XPathContext context) {
    return new DateTimeValue(DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(OffsetDateTime.now()));
  }

  @Override
  public UType getUType() {
    return UType.DATE_TIME;
  }
}
