// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.parser;

/**
 * Stand-in for the engine's older location interface, which events and expressions take: a
 * location of the newer API.
 */
public interface Location extends net.sf.saxon.s9api.Location {

  /**
   * @return A location that stays as it is: the stand-in's locations never change.
   */
  default Location saveLocation() {
    return this;
  }
}
