// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

/**
 * What creates a new context: a call of a function, template or attribute set.
 */
public interface ContextOriginator {
}
