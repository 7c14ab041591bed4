// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.flwor;

import net.sf.saxon.expr.LocalBinding;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.value.SequenceType;

/**
 * Stand-in for the engine's binding of a local variable in a FLWOR clause.
 */
public class LocalVariableBinding implements LocalBinding {

  private final StructuredQName name;
  private final SequenceType type;
  private int slot = -999;

  /**
   * @param name The name of the variable.
   * @param type The type of its values.
   */
  public LocalVariableBinding(StructuredQName name, SequenceType type) {
    this.name = name;
    this.type = type;
  }

  @Override
  public StructuredQName getVariableQName() {
    return name;
  }

  @Override
  public SequenceType getRequiredType() {
    return type;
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
