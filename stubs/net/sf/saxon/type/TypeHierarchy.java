// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.type;

import java.util.Optional;

import net.sf.saxon.Configuration;
import net.sf.saxon.ma.map.MapType;
import net.sf.saxon.pattern.AnyNodeTest;
import net.sf.saxon.pattern.NodeKindTest;
import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.z.IntIterator;
import net.sf.saxon.z.IntSet;

/**
 * Stand-in for the engine's type hierarchy: the relationships of the item types the stand-in has.
 * Node tests are also related in the numbers the older form gives: 0 the same, 1 the first
 * subsumes the second, 2 it is subsumed, 3 they overlap, 4 they are disjoint.
 */
public class TypeHierarchy {

  /** Relationships of types, in the int form: the ordinals of {@link Affinity}. */
  public static final int SAME_TYPE = 0;
  public static final int SUBSUMED_BY = 2;
  public static final int DISJOINT = 4;

  /** The configuration. */
  protected final Configuration config;

  /**
   * @param config The configuration.
   */
  public TypeHierarchy(Configuration config) {
    this.config = config;
  }

  /**
   * @param t1 A type.
   * @param t2 Another type.
   * @return How the first relates to the second.
   */
  public Affinity relationship(ItemType t1, ItemType t2) {
    if (t1.equals(t2)) {
      return Affinity.SAME_TYPE;
    }
    if (t1 == AnyItemType.getInstance() || t1 == AnyNodeTest.getInstance() && t2 instanceof NodeTest) {
      return Affinity.SUBSUMES;
    }
    if (t2 == AnyItemType.getInstance() || t2 == AnyNodeTest.getInstance() && t1 instanceof NodeTest) {
      return Affinity.SUBSUMED_BY;
    }
    if (t1 instanceof NodeTest && t2 instanceof NodeTest) {
      return Affinity.values()[relationship((NodeTest) t1, (NodeTest) t2)];
    }
    if (t1 instanceof BuiltInAtomicType && t2 instanceof BuiltInAtomicType) {
      UType u1 = ((BuiltInAtomicType) t1).getUType();
      UType u2 = ((BuiltInAtomicType) t2).getUType();
      return u1.subsumes(u2) ? Affinity.SUBSUMES : u2.subsumes(u1) ? Affinity.SUBSUMED_BY : Affinity.DISJOINT;
    }
    boolean node1 = t1 instanceof AnyNodeTest || t1 instanceof NodeKindTest || t1 instanceof NodeTest;
    boolean node2 = t2 instanceof AnyNodeTest || t2 instanceof NodeKindTest || t2 instanceof NodeTest;
    return node1 && node2 || t1 instanceof AtomicType && t2 instanceof AtomicType
        || t1 instanceof MapType && t2 instanceof MapType ? Affinity.OVERLAPS : Affinity.DISJOINT;
  }

  /**
   * @param t1 A node test.
   * @param t2 Another.
   * @return How the first relates to the second, by kind, names and content: 0 to 4.
   */
  public int relationship(NodeTest t1, NodeTest t2) {
    Optional<IntSet> names1 = t1.getRequiredNodeNames();
    Optional<IntSet> names2 = t2.getRequiredNodeNames();
    if (t1.getPrimitiveType() != t2.getPrimitiveType()) {
      return 4;
    }
    int names = names1.isPresent() ? names2.isPresent() ? subset(names1.get(), names2.get())
        ? subset(names2.get(), names1.get()) ? 0 : 2 : subset(names2.get(), names1.get()) ? 1
        : overlap(names1.get(), names2.get()) ? 3 : 4 : 2 : names2.isPresent() ? 1 : 0;
    if (names == 4) {
      return 4;
    }
    int content = computeContentRelationship(t1, t2, names1, names2);
    if (names == 0 || content == names) {
      return content;
    }
    return content == 0 ? names : content == 4 ? 4 : 3;
  }

  private static boolean subset(IntSet a, IntSet b) {
    for (IntIterator i = a.iterator(); i.hasNext();) {
      if (!b.contains(i.next())) {
        return false;
      }
    }
    return true;
  }

  private static boolean overlap(IntSet a, IntSet b) {
    for (IntIterator i = a.iterator(); i.hasNext();) {
      if (b.contains(i.next())) {
        return true;
      }
    }
    return false;
  }

  /**
   * @param t1  A node test.
   * @param t2  Another.
   * @param on1 The names the first matches, or none for any.
   * @param on2 The names the second matches, or none for any.
   * @return How the types of their content relate: 0 to 4.
   */
  protected int computeContentRelationship(ItemType t1, ItemType t2, Optional<IntSet> on1, Optional<IntSet> on2) {
    return schemaTypeRelationship(((NodeTest) t1).getContentType(), ((NodeTest) t2).getContentType());
  }

  /**
   * @param s1 A schema type.
   * @param s2 Another.
   * @return 0 if they are the same, 1 if the second is derived from the first, 2 the reverse, else 4.
   */
  public int schemaTypeRelationship(SchemaType s1, SchemaType s2) {
    if (s1 == s2) {
      return 0;
    }
    for (SchemaType t = s2.getBaseType(); t != null; t = t.getBaseType()) {
      if (t == s1) {
        return 1;
      }
    }
    for (SchemaType t = s1.getBaseType(); t != null; t = t.getBaseType()) {
      if (t == s2) {
        return 2;
      }
    }
    return 4;
  }

  /**
   * @return The type of function items: the base edition has none, so any item.
   */
  public ItemType getGenericFunctionItemType() {
    return AnyItemType.getInstance();
  }

  /**
   * @param t1 A type.
   * @param t2 A node test.
   * @return How the first relates to the second, in the int form.
   */
  public int relationship(ItemType t1, NodeTest t2) {
    return relationship(t1, (ItemType) t2).ordinal();
  }

  /**
   * @param subtype   A type.
   * @param supertype Another.
   * @return Whether every item of the first is an item of the second.
   */
  public boolean isSubType(ItemType subtype, ItemType supertype) {
    Affinity relationship = relationship(subtype, supertype);
    return relationship == Affinity.SAME_TYPE || relationship == Affinity.SUBSUMED_BY;
  }
}
