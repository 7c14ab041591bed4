// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

/**
 * Stand-in for the engine's materialized sequence: a value handed on to BaseX.
 */
public interface GroundedValue {

  /**
   * @return The value as BaseX holds it.
   */
  org.basex.query.value.Value toBaseX();
}
