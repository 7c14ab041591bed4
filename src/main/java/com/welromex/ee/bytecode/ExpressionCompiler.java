package com.welromex.ee.bytecode;

import com.welromex.ee.bytecode.util.CannotCompileException;
import com.welromex.ee.bytecode.util.CompilerService;
import com.welromex.ee.bytecode.util.GeneratedMethodInfo;
import com.welromex.ee.bytecode.util.Generator;
import com.welromex.ee.bytecode.util.LabelInfo;
import com.welromex.ee.bytecode.util.OnEmpty;

import org.objectweb.asm.Label;

import net.sf.saxon.event.SequenceReceiver;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;

/**
 * Compiles one kind of expression to bytecode
 */
public abstract class ExpressionCompiler {

    /**
     * Generate code that leaves the expression's single item, or null, on the stack
     */
    public abstract void compileToItem(CompilerService compiler, Expression expression) throws CannotCompileException;

    /**
     * Generate code that leaves an iterator over the expression's value on the stack
     */
    public abstract void compileToIterator(CompilerService compiler, Expression expression) throws CannotCompileException;

    /**
     * Generate code that appends the expression's value to the current receiver
     */
    public abstract void compileToPush(CompilerService compiler, Expression expression) throws CannotCompileException;

    /**
     * Generate code that leaves the expression's effective boolean value on the stack
     */
    public abstract void compileToBoolean(CompilerService compiler, Expression expression) throws CannotCompileException;

    /**
     * Generate code that leaves the expression's value as a String: its string value, or, for an
     * empty sequence, what onEmpty says
     */
    public void compileToPrimitive(CompilerService compiler, Expression expression, Class requiredClass, OnEmpty onEmpty) throws CannotCompileException {
        if (requiredClass != String.class) {
            throw new CannotCompileException("Cannot compile " + expression + " to " + requiredClass);
        }
        Generator ga = compiler.getCurrentGenerator();
        GeneratedMethodInfo mi = compiler.getCurrentMethod();
        LabelInfo notEmpty = mi.newLabel("notEmpty");
        LabelInfo end = mi.newLabel("endPrimitive");
        compiler.compileToItem(expression);
        ga.dup();
        ga.ifNonNull(notEmpty.label());
        ga.pop();
        if (onEmpty == OnEmpty.RETURN_EMPTY_STRING) {
            ga.push("");
        } else {
            ga.pushNull();
        }
        ga.goTo(end);
        mi.placeLabel(notEmpty);
        ga.invokeInstanceMethod(Item.class, "getStringValue");
        mi.placeLabel(end);
    }

    /**
     * Generate code that pushes the object, cast to its class
     */
    protected static void allocateStatic(CompilerService compiler, Object value) {
        compiler.allocateStatic(value);
    }

    /**
     * Names, for a reader of this compiler, the code that follows; nothing is generated
     */
    protected static void visitAnnotation(CompilerService compiler, String text) {
    }

    /**
     * Give the code that follows the line number of the expression
     */
    protected static void visitLineNumber(CompilerService compiler, Generator generator, Expression expression) {
        int line = expression.getLocation() == null ? -1 : expression.getLocation().getLineNumber();
        if (line > 0) {
            Label here = generator.mark();
            generator.visitLineNumber(line, here);
        }
    }

    /**
     * Generate code that appends each item of the iterator on the stack to the current receiver
     */
    protected static void appendAll(CompilerService compiler) {
        Generator ga = compiler.getCurrentGenerator();
        GeneratedMethodInfo mi = compiler.getCurrentMethod();
        int iteratorVar = mi.allocateLocal(SequenceIterator.class);
        ga.storeLocal(iteratorVar);
        LabelInfo done = mi.newLabel("doneAppend");
        LabelInfo loop = mi.placeNewLabel("loopAppend");
        ga.loadLocal(iteratorVar);
        ga.invokeInstanceMethod(SequenceIterator.class, "next");
        ga.dup();
        ga.ifNull(done.label());
        compiler.generateGetReceiver();
        ga.swap();
        ga.invokeInstanceMethod(SequenceReceiver.class, "append", Item.class);
        ga.goTo(loop);
        mi.placeLabel(done);
        ga.pop();
    }
}
