// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

/**
 * Stand-in for the engine's numbers of the axes.
 */
public final class AxisInfo {

  /** The ancestor axis. */
  public static final int ANCESTOR = 0;
  /** The ancestor-or-self axis. */
  public static final int ANCESTOR_OR_SELF = 1;
  /** The names of the axes, by number. */
  public static final String[] axisName = {"ancestor", "ancestor-or-self", "attribute", "child", "descendant",
      "descendant-or-self", "following", "following-sibling", "namespace", "parent", "preceding",
      "preceding-sibling", "self"};
  /** The attribute axis. */
  public static final int ATTRIBUTE = 2;
  /** The child axis. */
  public static final int CHILD = 3;
  /** The parent axis. */
  public static final int PARENT = 9;
  /** The preceding-sibling axis. */
  public static final int PRECEDING_SIBLING = 11;

  private AxisInfo() {
  }
}
