// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.value;

import net.sf.saxon.type.UType;

/**
 * Stand-in for the engine's xs:anyURI value.
 */
public final class AnyURIValue extends AtomicValue {

  /**
   * @param value The URI.
   */
  public AnyURIValue(String value) {
    super(value);
  }

  @Override
  public UType getUType() {
    return UType.ANY_URI;
  }
}
