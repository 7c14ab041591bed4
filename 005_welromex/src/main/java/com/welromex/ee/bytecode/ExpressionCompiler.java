package com.welromex.ee.bytecode;

/**
 * Compiles one kind of expression to bytecode
 */
public abstract class ExpressionCompiler {
}
