package com.welromex.ee.bytecode;

import com.welromex.ee.bytecode.util.CompilerService;

import net.sf.saxon.expr.Expression;

/**
 * Compiles an instruction whose natural form is push: only compileToPush is compiled, and the
 * other forms are interpreted
 */
public abstract class ToPushCompiler extends ExpressionCompiler {

    @Override
    public void compileToItem(CompilerService compiler, Expression expression) {
        new InterpretedExpressionCompiler().compileToItem(compiler, expression);
    }

    @Override
    public void compileToIterator(CompilerService compiler, Expression expression) {
        new InterpretedExpressionCompiler().compileToIterator(compiler, expression);
    }

    @Override
    public void compileToBoolean(CompilerService compiler, Expression expression) {
        new InterpretedExpressionCompiler().compileToBoolean(compiler, expression);
    }
}
