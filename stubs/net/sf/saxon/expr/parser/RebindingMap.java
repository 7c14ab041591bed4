// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.parser;

/**
 * Stand-in for the engine's map of bindings that a copy of an expression replaces: the stand-in's
 * copies keep their bindings.
 */
public class RebindingMap {
}
