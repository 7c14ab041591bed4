// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.instruct;

/**
 * Stand-in for the engine's code of a component.
 */
public abstract class ComponentCode {
}
