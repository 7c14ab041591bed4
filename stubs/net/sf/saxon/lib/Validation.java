// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.lib;

/**
 * Stand-in for the engine's numbers of the validation modes.
 */
public final class Validation {

  /** Validate strictly. */
  public static final int STRICT = 1;
  /** Validate where a declaration is found. */
  public static final int LAX = 2;
  /** Keep the type annotations. */
  public static final int PRESERVE = 3;
  /** Drop the type annotations. */
  public static final int STRIP = 4;

  private Validation() {
  }
}
