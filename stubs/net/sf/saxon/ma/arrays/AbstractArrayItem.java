// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.ma.arrays;

/**
 * Stand-in for the engine's base of arrays; the members of the array are left to the array itself.
 */
public abstract class AbstractArrayItem implements ArrayItem {

  /**
   * @return Never: an array has no string value.
   */
  @Override
  public String getStringValue() {
    throw new UnsupportedOperationException("An array has no string value");
  }
}
