/*
 * Checks that PedigreeMapItem and PedigreeArrayItem hand out nested maps and arrays wrapped with a
 * Pedigree that names their container and their key or index, while other values come back
 * unchanged. The tests also cover rewrapping with a new pedigree, the indices kept by remove and
 * subArray, and that adding an entry yields a plain map.
 */
package com.welromex.xsltextn.pedigree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.ma.arrays.ArrayItem;
import net.sf.saxon.ma.arrays.SimpleArrayItem;
import net.sf.saxon.ma.map.HashTrieMap;
import net.sf.saxon.ma.map.KeyValuePair;
import net.sf.saxon.ma.map.MapItem;
import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.value.StringValue;

import org.junit.jupiter.api.Test;

/**
 * Pedigree maps and arrays.
 */
class PedigreeTest {

  /**
   * Builds a plain one-entry map keyed by a string.
   */
  private static MapItem map(String key, GroundedValue<? extends Item> value) {
    return new HashTrieMap().addEntry(new StringValue(key), value);
  }

  /**
   * Copies the members into an ArrayList so that the array is not backed by the immutable list
   * that List.of returns.
   */
  private static ArrayItem array(GroundedValue<? extends Item>... members) {
    return new SimpleArrayItem(new ArrayList<>(List.of(members)));
  }

  @Test
  void nestedValuesRememberWhereTheyCameFrom() throws Exception {
    StringValue one = new StringValue("1");
    PedigreeMapItem root = new PedigreeMapItem(map("a", array(map("b", one))));

    // A value reached through a map key has that key in its pedigree and an index of -1.
    PedigreeArrayItem a = assertInstanceOf(PedigreeArrayItem.class, root.get(new StringValue("a")));
    assertSame(root, a.getPedigree().getContainer());
    assertEquals(new StringValue("a"), a.getPedigree().getKey());
    assertEquals(-1, a.getPedigree().getIndex());

    // A value reached through an array position has that index and a null key.
    PedigreeMapItem first = assertInstanceOf(PedigreeMapItem.class, a.get(0));
    assertSame(a, first.getPedigree().getContainer());
    assertEquals(0, first.getPedigree().getIndex());
    assertNull(first.getPedigree().getKey());
    // An atomic value is returned as the same instance, not wrapped.
    assertSame(one, first.get(new StringValue("b")));
  }

  @Test
  void rewrappingReplacesThePedigreeInsteadOfStacking() {
    ArrayItem base = array(new StringValue("x"));
    PedigreeArrayItem wrapped = new PedigreeArrayItem(base);
    Pedigree pedigree = new Pedigree(null, 3);

    // Rewrapping an already wrapped array wraps its base item, so the new pedigree replaces the
    // old one rather than nesting a wrapper inside a wrapper.
    PedigreeArrayItem again = assertInstanceOf(PedigreeArrayItem.class, pedigree.makePedigreeValue(wrapped));
    assertSame(base, again.getBaseItem());
    assertSame(pedigree, again.getPedigree());
    StringValue plain = new StringValue("y");
    assertSame(plain, pedigree.makePedigreeValue(plain));
  }

  @Test
  void removeSubArrayMembersAndEntriesCarryTheirIndexOrKey() {
    PedigreeArrayItem wrapped = new PedigreeArrayItem(array(map("k", new StringValue("0")),
        map("k", new StringValue("1")), map("k", new StringValue("2"))));
    List<Integer> indices = new ArrayList<>();
    // After remove(1), the remaining members keep their indices in the original array, 0 and 2,
    // not their new positions 0 and 1.
    for (GroundedValue<? extends Item> member : wrapped.remove(1).members()) {
      indices.add(((PedigreeMapItem) member).getPedigree().getIndex());
    }
    assertEquals(List.of(0, 2), indices);
    indices.clear();
    // subArray(1, 3) likewise reports original indices 1 and 2, not 0 and 1.
    for (GroundedValue<? extends Item> member : wrapped.subArray(1, 3).members()) {
      indices.add(((PedigreeMapItem) member).getPedigree().getIndex());
    }
    assertEquals(List.of(1, 2), indices);
    indices.clear();
    for (GroundedValue<? extends Item> member : wrapped.members()) {
      indices.add(((PedigreeMapItem) member).getPedigree().getIndex());
    }
    assertEquals(List.of(0, 1, 2), indices);

    PedigreeMapItem map = new PedigreeMapItem(map("m", array()));
    // Values read through keyValuePairs carry their key just as get does.
    KeyValuePair pair = map.keyValuePairs().iterator().next();
    assertEquals(new StringValue("m"), ((PedigreeArrayItem) pair.value).getPedigree().getKey());
    // A new map made from a wrapper is no wrapper.
    assertInstanceOf(HashTrieMap.class, map.addEntry(new StringValue("n"), new StringValue("v")));
  }
}
