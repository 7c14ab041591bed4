// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

/**
 * Stand-in for the engine's sequence of atomic values.
 */
public interface AtomicSequence extends Sequence {
}
