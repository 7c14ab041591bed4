// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.parser;

/**
 * Stand-in for the engine's visitor of an expression tree during type checking and optimization.
 */
public class ExpressionVisitor {
}
