// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.trans;

import net.sf.saxon.om.StructuredQName;

/**
 * Stand-in for the engine's template mode.
 */
public abstract class Mode {

  /**
   * The name of the unnamed mode.
   */
  public static final StructuredQName DEFAULT_MODE_NAME = new StructuredQName("", "", "#default");

  /**
   * The name of the unnamed mode.
   */
  public static final StructuredQName UNNAMED_MODE_NAME = new StructuredQName("xsl", "http://www.w3.org/1999/XSL/Transform", "unnamed");

  private final StructuredQName name;

  /**
   * @param name The name of the mode.
   */
  protected Mode(StructuredQName name) {
    this.name = name;
  }

  /**
   * @return The name of the mode.
   */
  public StructuredQName getStructuredQName() {
    return name;
  }
}
