/*
 * Lets generated code hand an expression back to its own evaluation. Each form pushes the
 * expression object, held in the class's statics, and calls the matching Expression method with
 * the current context. Whatever that method returns becomes what the form leaves on the stack.
 */
package com.welromex.ee.bytecode;

import com.welromex.ee.bytecode.util.CompilerService;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;

/**
 * The compiler of an expression that is not compiled to bytecode but interpreted: the generated
 * code hands it to the interpreter
 */
public class InterpretedExpressionCompiler extends ExpressionCompiler {

    @Override
    public void compileToItem(CompilerService compiler, Expression expression) {
        interpret(compiler, expression, "evaluateItem");
    }

    @Override
    public void compileToIterator(CompilerService compiler, Expression expression) {
        interpret(compiler, expression, "iterate");
    }

    @Override
    public void compileToPush(CompilerService compiler, Expression expression) {
        // process writes to the context's receiver, and CompilerService.compile sets that receiver
        // to the method's receiver argument, so interpreted output joins compiled output.
        interpret(compiler, expression, "process");
    }

    @Override
    public void compileToBoolean(CompilerService compiler, Expression expression) {
        interpret(compiler, expression, "effectiveBooleanValue");
    }

    private static void interpret(CompilerService compiler, Expression expression, String method) {
        allocateStatic(compiler, expression);
        // Casts the pushed object to Expression, the owner of the call below, whatever class
        // allocateStatic cast it to.
        compiler.getCurrentGenerator().checkClass(Expression.class);
        compiler.generateGetContext();
        compiler.getCurrentGenerator().invokeInstanceMethod(Expression.class, method, XPathContext.class);
    }
}
