// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.type;

/**
 * Stand-in for the engine's type of function items.
 */
public interface FunctionItemType extends ItemType {
}
