// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.type;

/**
 * Stand-in for the engine's set of item kinds, as a bit mask.
 */
public final class UType {

  /** xs:string. */
  public static final UType STRING = new UType(1);
  /** xs:anyURI. */
  public static final UType ANY_URI = new UType(2);
  /** xs:integer. */
  public static final UType INTEGER = new UType(8);
  /** xs:double. */
  public static final UType DOUBLE = new UType(16);
  /** xs:boolean. */
  public static final UType BOOLEAN = new UType(32);
  /** Any atomic value. */
  public static final UType ANY_ATOMIC = new UType(~0);
  /** xs:untypedAtomic. */
  public static final UType UNTYPED_ATOMIC = new UType(64);
  /** xs:QName. */
  public static final UType QNAME = new UType(128);
  /** xs:decimal. */
  public static final UType DECIMAL = new UType(256);
  /** xs:date. */
  public static final UType DATE = new UType(512);
  /** Items that are no XDM values: Java objects. */
  public static final UType EXTERNAL_OBJECT = new UType(1024);
  /** xs:dateTime. */
  public static final UType DATE_TIME = new UType(4);
  /** No kind at all. */
  public static final UType VOID = new UType(0);

  /** Document nodes. */
  public static final UType DOCUMENT = new UType(2048);

  private final int mask;

  private UType(int mask) {
    this.mask = mask;
  }

  /**
   * @param other Another set.
   * @return The kinds in either set.
   */
  public UType union(UType other) {
    return new UType(mask | other.mask);
  }

  /**
   * @param other Another set.
   * @return <code>true</code> if every kind in the other set is in this one.
   */
  public boolean subsumes(UType other) {
    return (mask & other.mask) == other.mask;
  }

  @Override
  public String toString() {
    return Integer.toString(mask);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof UType && ((UType) obj).mask == mask;
  }

  @Override
  public int hashCode() {
    return mask;
  }
}
