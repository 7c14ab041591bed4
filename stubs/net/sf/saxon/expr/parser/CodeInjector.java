// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.parser;

/**
 * Stand-in for the engine's hook that adds code to expressions as they are parsed, as for tracing;
 * the stand-in's parser adds none.
 */
public interface CodeInjector {
}
