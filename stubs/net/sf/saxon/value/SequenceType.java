// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.value;

import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.TypeHierarchy;

/**
 * Stand-in for the engine's sequence type: an item type with a cardinality.
 */
public abstract class SequenceType {

  /**
   * @param value A value.
   * @param th    The type hierarchy.
   * @return <code>true</code> if the value is of this type.
   * @throws XPathException If evaluating the value fails.
   */
  public abstract boolean matches(Sequence value, TypeHierarchy th) throws XPathException;
}
