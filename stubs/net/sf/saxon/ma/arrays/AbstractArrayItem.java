// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.ma.arrays;

/**
 * Stand-in for the engine's base of arrays; every array member is left to the array itself.
 */
public abstract class AbstractArrayItem implements ArrayItem {
}
