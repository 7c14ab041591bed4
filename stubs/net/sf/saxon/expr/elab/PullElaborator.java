// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.elab;

/**
 * Stand-in for the engine's elaborator of expressions best evaluated by iterating.
 */
public abstract class PullElaborator extends Elaborator {
}
