// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.om.Sequence;

/**
 * Stand-in for the engine's binding of a local variable: its value is in a slot of the local stack
 * frame, -999 until one is given.
 */
public interface LocalBinding extends Binding {

  /**
   * @return The slot, or -999 if none was given yet.
   */
  int getLocalSlotNumber();

  /**
   * @param slot The slot.
   */
  void setSlotNumber(int slot);

  @Override
  default Sequence evaluateVariable(XPathContext context) {
    return context.evaluateLocalVariable(getLocalSlotNumber());
  }
}
