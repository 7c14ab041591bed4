// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.value;

import java.util.Collections;
import java.util.Iterator;

import net.sf.saxon.expr.parser.ExpressionTool;
import net.sf.saxon.expr.sort.AtomicMatchKey;
import net.sf.saxon.om.AtomicSequence;
import net.sf.saxon.om.Item;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.UType;

/**
 * Stand-in for the engine's atomic value: equal to a value of the same type and string, so it serves as a map key.
 */
public abstract class AtomicValue implements Item, AtomicSequence, AtomicMatchKey {

  private final String value;

  /**
   * @param value The string value.
   */
  protected AtomicValue(String value) {
    this.value = value;
  }

  /**
   * @return The string value.
   */
  public String getStringValue() {
    return value;
  }

  public CharSequence getStringValueCS() {
    return value;
  }

  /**
   * @return The effective boolean value of the value alone.
   * @throws XPathException If it has none, as for a date.
   */
  public boolean effectiveBooleanValue() throws XPathException {
    return ExpressionTool.effectiveBooleanValue(iterate());
  }

  /**
   * @return The kind of item that the value is.
   */
  public abstract UType getUType();

  /**
   * @return A key that is equal for values of the same kind and string value; a kind whose
   *         values are equal in other forms (numbers) gives a key of its own.
   */
  public Comparable<?> getSchemaComparable() {
    return getUType() + " " + value;
  }

  /**
   * @return The key of the value in a map of values that compare equal: the value itself.
   */
  public AtomicMatchKey asMapKey() {
    return this;
  }

  @Override
  public AtomicValue asAtomic() {
    return this;
  }

  @Override
  public AtomicValue head() {
    return this;
  }

  @Override
  public AtomicSequence atomize() {
    return this;
  }

  @Override
  public Iterator<AtomicValue> iterator() {
    return Collections.singletonList(this).iterator();
  }

  @Override
  public boolean equals(Object obj) {
    return obj != null && obj.getClass() == getClass() && value.equals(((AtomicValue) obj).value);
  }

  @Override
  public int hashCode() {
    return value.hashCode();
  }

  @Override
  public String toString() {
    return value;
  }
}
