// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.type;

import net.sf.saxon.ma.map.MapType;
import net.sf.saxon.pattern.AnyNodeTest;
import net.sf.saxon.pattern.NodeKindTest;

/**
 * Stand-in for the engine's type hierarchy: the relationships of the item types the stand-in has.
 */
public class TypeHierarchy {

  /**
   * @param t1 A type.
   * @param t2 Another type.
   * @return How the first relates to the second.
   */
  public Affinity relationship(ItemType t1, ItemType t2) {
    if (t1.equals(t2)) {
      return Affinity.SAME_TYPE;
    }
    if (t1 == AnyItemType.getInstance() || t1 == AnyNodeTest.getInstance() && t2 instanceof NodeKindTest) {
      return Affinity.SUBSUMES;
    }
    if (t2 == AnyItemType.getInstance() || t2 == AnyNodeTest.getInstance() && t1 instanceof NodeKindTest) {
      return Affinity.SUBSUMED_BY;
    }
    if (t1 instanceof BuiltInAtomicType && t2 instanceof BuiltInAtomicType) {
      UType u1 = ((BuiltInAtomicType) t1).getUType();
      UType u2 = ((BuiltInAtomicType) t2).getUType();
      return u1.subsumes(u2) ? Affinity.SUBSUMES : u2.subsumes(u1) ? Affinity.SUBSUMED_BY : Affinity.DISJOINT;
    }
    boolean node1 = t1 instanceof AnyNodeTest || t1 instanceof NodeKindTest;
    boolean node2 = t2 instanceof AnyNodeTest || t2 instanceof NodeKindTest;
    boolean atomic1 = t1 instanceof AtomicType;
    boolean atomic2 = t2 instanceof AtomicType;
    boolean map1 = t1 instanceof MapType;
    boolean map2 = t2 instanceof MapType;
    return node1 && node2 || atomic1 && atomic2 || map1 && map2 ? Affinity.OVERLAPS : Affinity.DISJOINT;
  }
}
