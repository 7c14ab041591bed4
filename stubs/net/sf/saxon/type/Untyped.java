// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.type;

/**
 * Stand-in for the engine's type xs:untyped, of elements that were not validated.
 */
public final class Untyped implements SchemaType {

  private static final Untyped INSTANCE = new Untyped();

  private Untyped() {
  }

  /**
   * @return The type xs:untyped.
   */
  public static Untyped getInstance() {
    return INSTANCE;
  }
}
