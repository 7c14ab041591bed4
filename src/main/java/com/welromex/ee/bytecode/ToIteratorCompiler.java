/*
 * Subclasses generate only compileToIterator; the item, push and boolean forms each start from
 * that iterator and add one step.
 */
package com.welromex.ee.bytecode;

import com.welromex.ee.bytecode.util.CannotCompileException;
import com.welromex.ee.bytecode.util.CompilerService;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.parser.ExpressionTool;
import net.sf.saxon.om.SequenceIterator;

/**
 * Compiles an expression whose natural form is an iterator: the other forms are built on
 * compileToIterator
 */
public abstract class ToIteratorCompiler extends ExpressionCompiler {

    @Override
    public void compileToItem(CompilerService compiler, Expression expression) throws CannotCompileException {
        compileToIterator(compiler, expression);
        // next gives the first item, or null for an empty sequence; later items are never read, so
        // a longer sequence yields only its first.
        compiler.getCurrentGenerator().invokeInstanceMethod(SequenceIterator.class, "next");
    }

    @Override
    public void compileToPush(CompilerService compiler, Expression expression) throws CannotCompileException {
        compileToIterator(compiler, expression);
        appendAll(compiler);
    }

    @Override
    public void compileToBoolean(CompilerService compiler, Expression expression) throws CannotCompileException {
        compileToIterator(compiler, expression);
        // Consumes the iterator down to its effective boolean value, leaving the primitive boolean
        // that compileToBoolean must produce.
        compiler.getCurrentGenerator().invokeStaticMethod(ExpressionTool.class, "effectiveBooleanValue", SequenceIterator.class);
    }
}
