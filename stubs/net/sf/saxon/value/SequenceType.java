// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.value;

import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.pattern.AnyNodeTest;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.AnyItemType;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.TypeHierarchy;

/**
 * Stand-in for the engine's sequence type: an item type with a cardinality, whose bits allow no
 * item (8192), one (16384) and more (32768).
 */
public final class SequenceType {

  /** item()?. */
  public static final SequenceType OPTIONAL_ITEM = makeSequenceType(AnyItemType.getInstance(), 24576);
  /** item(). */
  public static final SequenceType SINGLE_ITEM = makeSequenceType(AnyItemType.getInstance(), 16384);
  /** item()*. */
  public static final SequenceType ANY_SEQUENCE = makeSequenceType(AnyItemType.getInstance(), 57344);
  /** xs:string. */
  public static final SequenceType SINGLE_STRING = makeSequenceType(BuiltInAtomicType.STRING, 16384);
  /** node()*. */
  public static final SequenceType NODE_SEQUENCE = makeSequenceType(AnyNodeTest.getInstance(), 57344);
  /** node()?. */
  public static final SequenceType OPTIONAL_NODE = makeSequenceType(AnyNodeTest.getInstance(), 24576);
  /** item()+. */
  public static final SequenceType NON_EMPTY_SEQUENCE = makeSequenceType(AnyItemType.getInstance(), 49152);
  /** xs:anyAtomicType. */
  public static final SequenceType SINGLE_ATOMIC = makeSequenceType(BuiltInAtomicType.ANY_ATOMIC, 16384);
  /** xs:integer. */
  public static final SequenceType SINGLE_INTEGER = makeSequenceType(BuiltInAtomicType.INTEGER, 16384);

  private final ItemType itemType;
  private final int cardinality;

  /**
   * @param itemType    The item type.
   * @param cardinality The cardinality.
   */
  public SequenceType(ItemType itemType, int cardinality) {
    this.itemType = itemType;
    this.cardinality = cardinality;
  }

  /**
   * @param itemType    The item type.
   * @param cardinality The cardinality.
   * @return The sequence type.
   */
  public static SequenceType makeSequenceType(ItemType itemType, int cardinality) {
    return new SequenceType(itemType, cardinality);
  }

  /**
   * @return The item type.
   */
  public ItemType getPrimaryType() {
    return itemType;
  }

  /**
   * @return The cardinality.
   */
  public int getCardinality() {
    return cardinality;
  }

  /**
   * @return The type as written in an export: the item type and its occurrence indicator.
   */
  public String toExportString() {
    if ((cardinality & 57344) == 8192) {
      return "empty-sequence()";
    }
    String occurrence = (cardinality & 8192) == 0 ? (cardinality & 32768) == 0 ? "" : "+"
        : (cardinality & 32768) == 0 ? "?" : "*";
    return itemType.toExportString() + occurrence;
  }

  /**
   * @param value A value.
   * @param th    The type hierarchy.
   * @return <code>true</code> if the value is of this type.
   * @throws XPathException If evaluating the value fails.
   */
  public boolean matches(Sequence value, TypeHierarchy th) throws XPathException {
    int count = 0;
    SequenceIterator<? extends Item> iterator = value.iterate();
    for (Item item; (item = iterator.next()) != null; count++) {
      if (!itemType.matches(item, th)) {
        return false;
      }
    }
    return (cardinality & (count == 0 ? 8192 : count == 1 ? 16384 : 32768)) != 0;
  }
}
