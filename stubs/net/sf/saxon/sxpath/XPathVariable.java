// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.sxpath;

import net.sf.saxon.expr.LocalBinding;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.value.SequenceType;

/**
 * Stand-in for the engine's variable declared in the static context of a free-standing XPath expression.
 */
public class XPathVariable implements LocalBinding {

  private final StructuredQName name;
  private SequenceType requiredType = SequenceType.ANY_SEQUENCE;
  private int slot;

  /**
   * @param name The name.
   * @param slot Its slot.
   */
  XPathVariable(StructuredQName name, int slot) {
    this.name = name;
    this.slot = slot;
  }

  /**
   * @param type The type of its values.
   */
  public void setRequiredType(SequenceType type) {
    this.requiredType = type;
  }

  @Override
  public SequenceType getRequiredType() {
    return requiredType;
  }

  @Override
  public StructuredQName getVariableQName() {
    return name;
  }

  @Override
  public int getLocalSlotNumber() {
    return slot;
  }

  @Override
  public void setSlotNumber(int slot) {
    this.slot = slot;
  }
}
