// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.type;

import net.sf.saxon.om.Item;
import net.sf.saxon.value.AtomicValue;

/**
 * Stand-in for the engine's built-in atomic types: those of the kinds the stand-in's values are.
 */
public final class BuiltInAtomicType implements AtomicType, SimpleType {

  /** xs:string. */
  public static final BuiltInAtomicType STRING = new BuiltInAtomicType(UType.STRING);
  /** xs:untypedAtomic. */
  public static final BuiltInAtomicType UNTYPED_ATOMIC = new BuiltInAtomicType(UType.UNTYPED_ATOMIC);
  /** xs:QName. */
  public static final BuiltInAtomicType QNAME = new BuiltInAtomicType(UType.QNAME);
  /** Any atomic type. */
  public static final BuiltInAtomicType ANY_ATOMIC = new BuiltInAtomicType(UType.ANY_ATOMIC);
  /** xs:integer. */
  public static final BuiltInAtomicType INTEGER = new BuiltInAtomicType(UType.INTEGER);

  private final UType uType;

  private BuiltInAtomicType(UType uType) {
    this.uType = uType;
  }

  /**
   * @return The kinds of value of the type.
   */
  public UType getUType() {
    return uType;
  }

  @Override
  public boolean matches(Item item, TypeHierarchy th) {
    return item instanceof AtomicValue && uType.subsumes(((AtomicValue) item).getUType());
  }
}
