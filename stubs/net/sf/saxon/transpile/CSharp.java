// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.transpile;

/**
 * Stand-in for the engine's marks for translating its code to C#: in Java they change nothing.
 */
public final class CSharp {

  private CSharp() {
  }

  /**
   * @param <T>    The type of the reference.
   * @param method A method reference.
   * @return The reference itself.
   */
  public static <T> T methodRef(T method) {
    return method;
  }
}
