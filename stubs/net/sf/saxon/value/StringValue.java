// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.value;

import net.sf.saxon.om.Item;

import org.basex.query.value.item.Str;

/**
 * Stand-in for the engine's xs:string value.
 */
public final class StringValue implements Item {

  private final String value;

  /**
   * @param value The string.
   */
  public StringValue(String value) {
    this.value = value;
  }

  @Override
  public Str toBaseX() {
    return Str.get(value);
  }
}
