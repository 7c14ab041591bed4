// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.ma.arrays;

import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.z.IntSet;

/**
 * Stand-in for the engine's array held in a list: a copy of the list for each new array.
 */
public class SimpleArrayItem extends AbstractArrayItem {

  private final List<GroundedValue<? extends Item>> members;

  /**
   * @param members The members.
   */
  public SimpleArrayItem(List<GroundedValue<? extends Item>> members) {
    this.members = members;
  }

  @Override
  public GroundedValue<? extends Item> get(int index) throws XPathException {
    if (index < 0 || index >= members.size()) {
      throw new XPathException("Array index (" + (index + 1) + ") out of bounds (1 to " + members.size() + ")", "FOAY0001");
    }
    return members.get(index);
  }

  @Override
  public ArrayItem put(int index, GroundedValue<? extends Item> newValue) throws XPathException {
    get(index);
    List<GroundedValue<? extends Item>> copy = new ArrayList<>(members);
    copy.set(index, newValue);
    return new SimpleArrayItem(copy);
  }

  @Override
  public int arrayLength() {
    return members.size();
  }

  @Override
  public boolean isEmpty() {
    return members.isEmpty();
  }

  @Override
  public Iterable<GroundedValue<? extends Item>> members() {
    return members;
  }

  @Override
  public ArrayItem concat(ArrayItem other) {
    List<GroundedValue<? extends Item>> copy = new ArrayList<>(members);
    other.members().forEach(copy::add);
    return new SimpleArrayItem(copy);
  }

  @Override
  public ArrayItem remove(int index) {
    List<GroundedValue<? extends Item>> copy = new ArrayList<>(members);
    copy.remove(index);
    return new SimpleArrayItem(copy);
  }

  @Override
  public ArrayItem removeSeveral(IntSet positions) {
    List<GroundedValue<? extends Item>> copy = new ArrayList<>();
    for (int i = 0; i < members.size(); i++) {
      if (!positions.contains(i)) {
        copy.add(members.get(i));
      }
    }
    return new SimpleArrayItem(copy);
  }

  @Override
  public ArrayItem subArray(int start, int end) {
    return new SimpleArrayItem(new ArrayList<>(members.subList(start, end)));
  }

  @Override
  public ArrayItem insert(int position, GroundedValue<? extends Item> member) {
    List<GroundedValue<? extends Item>> copy = new ArrayList<>(members);
    copy.add(position, member);
    return new SimpleArrayItem(copy);
  }

  @Override
  public String toString() {
    return members.toString();
  }
}
