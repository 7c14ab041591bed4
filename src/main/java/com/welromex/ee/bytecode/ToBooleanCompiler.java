/*
 * Subclasses generate only compileToBoolean, and the other forms are chained from it, each adding
 * one step: the boolean becomes an item, the item an iterator, and the iterator is appended.
 */
package com.welromex.ee.bytecode;

import com.welromex.ee.bytecode.util.CannotCompileException;
import com.welromex.ee.bytecode.util.CompilerService;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.value.BooleanValue;

/**
 * Compiles an expression whose value is a boolean: the other forms are built on compileToBoolean
 */
public abstract class ToBooleanCompiler extends ExpressionCompiler {

    @Override
    public void compileToItem(CompilerService compiler, Expression expression) throws CannotCompileException {
        compileToBoolean(compiler, expression);
        // Wraps the primitive boolean as a BooleanValue, so the item form is never null or empty.
        compiler.getCurrentGenerator().invokeStaticMethod(BooleanValue.class, "get", boolean.class);
    }

    @Override
    public void compileToIterator(CompilerService compiler, Expression expression) throws CannotCompileException {
        compileToItem(compiler, expression);
        compiler.getCurrentGenerator().invokeInstanceMethod(Sequence.class, "iterate");
    }

    @Override
    public void compileToPush(CompilerService compiler, Expression expression) throws CannotCompileException {
        compileToIterator(compiler, expression);
        // appendAll stores the iterator in a new local and appends each item to the receiver, here
        // the single boolean.
        appendAll(compiler);
    }
}
