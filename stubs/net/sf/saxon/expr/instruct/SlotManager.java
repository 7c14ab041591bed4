// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.instruct;

/**
 * The local variable slots of a stack frame.
 */
public class SlotManager {

  public static final SlotManager EMPTY = new SlotManager(0);

  private final int numberOfVariables;

  public SlotManager(int numberOfVariables) {
    this.numberOfVariables = numberOfVariables;
  }

  public int getNumberOfVariables() {
    return numberOfVariables;
  }
}
