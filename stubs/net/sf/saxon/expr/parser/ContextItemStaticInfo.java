// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.parser;

/**
 * Stand-in for the engine's static knowledge of the context item.
 */
public final class ContextItemStaticInfo {

  /** No context item. */
  public static final ContextItemStaticInfo ABSENT = new ContextItemStaticInfo();

  private ContextItemStaticInfo() {
  }
}
