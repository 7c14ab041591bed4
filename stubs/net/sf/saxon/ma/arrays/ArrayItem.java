// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.ma.arrays;

import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.z.IntSet;

/**
 * Stand-in for the engine's array: an immutable list of members, indexed from 0.
 */
public interface ArrayItem extends Item {

  /**
   * @param index An index.
   * @return The member.
   * @throws XPathException FOAY0001 if the index is out of bounds.
   */
  GroundedValue<? extends Item> get(int index) throws XPathException;

  /**
   * @param index    An index.
   * @param newValue The new member.
   * @return A new array with the member replaced.
   * @throws XPathException FOAY0001 if the index is out of bounds.
   */
  ArrayItem put(int index, GroundedValue<? extends Item> newValue) throws XPathException;

  /**
   * @return The number of members.
   */
  int arrayLength();

  /**
   * @return <code>true</code> if the array has no member.
   */
  boolean isEmpty();

  /**
   * @return The members.
   */
  Iterable<GroundedValue<? extends Item>> members();

  /**
   * @param other Another array.
   * @return A new array with the members of both.
   */
  ArrayItem concat(ArrayItem other);

  /**
   * @param index An index.
   * @return A new array without that member.
   */
  ArrayItem remove(int index);

  /**
   * @param positions Indexes.
   * @return A new array without those members.
   */
  ArrayItem removeSeveral(IntSet positions);

  /**
   * @param start The first index.
   * @param end   The index after the last.
   * @return A new array of the members between.
   */
  ArrayItem subArray(int start, int end);

  /**
   * @param position The index of the new member.
   * @param member   The new member.
   * @return A new array with the member inserted.
   */
  ArrayItem insert(int position, GroundedValue<? extends Item> member);
}
