// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.type;

/**
 * Stand-in for the engine's relationship between two types.
 */
public enum Affinity {
  /** The same type. */
  SAME_TYPE,
  /** The first holds all of the second. */
  SUBSUMES,
  /** The second holds all of the first. */
  SUBSUMED_BY,
  /** They share some values. */
  OVERLAPS,
  /** They share none. */
  DISJOINT
}
