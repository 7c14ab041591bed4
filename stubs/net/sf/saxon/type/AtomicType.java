// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.type;

/**
 * Stand-in for the engine's atomic type.
 */
public interface AtomicType extends ItemType {
}
