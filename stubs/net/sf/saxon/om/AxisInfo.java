// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

/**
 * Stand-in for the engine's numbers of the axes.
 */
public final class AxisInfo {

  /** The attribute axis. */
  public static final int ATTRIBUTE = 2;
  /** The child axis. */
  public static final int CHILD = 3;
  /** The parent axis. */
  public static final int PARENT = 9;

  private AxisInfo() {
  }
}
