// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon;

/**
 * Stand-in for the engine's product name and version: those of this stand-in.
 */
public final class Version {

  private Version() {
  }

  /**
   * @return The product name.
   */
  public static String getProductName() {
    return "EngineStandIn";
  }

  /**
   * @return The product version.
   */
  public static String getProductVersion() {
    return "1.0";
  }
}
