package com.welromex.ee.bytecode;

/**
 * The compiler of an expression that is not compiled to bytecode but interpreted: the generated
 * code hands it to the interpreter
 */
public class InterpretedExpressionCompiler extends ExpressionCompiler {
}
