/*
 * Emits bytecode that tests a list of conditions in order and leaves an int on the stack: the
 * index of the first condition that is true, or -1 when none is.
 */
package com.welromex.ee.bytecode;

import com.welromex.ee.bytecode.util.CannotCompileException;
import com.welromex.ee.bytecode.util.CompilerService;
import com.welromex.ee.bytecode.util.GeneratedMethodInfo;
import com.welromex.ee.bytecode.util.Generator;
import com.welromex.ee.bytecode.util.LabelInfo;
import com.welromex.ee.bytecode.util.OnEmpty;
import com.welromex.ee.expr.WhichOf;
import org.objectweb.asm.Opcodes;

import net.sf.saxon.expr.Expression;

public class WhichOfCompiler extends ExpressionCompiler {

    public WhichOfCompiler() {
    }

    public void compileToItem(CompilerService compiler, Expression expression) throws CannotCompileException {
    }

    public void compileToIterator(CompilerService compiler, Expression expression) throws CannotCompileException {
    }

    public void compileToPush(CompilerService compiler, Expression expression) throws CannotCompileException {
    }

    public void compileToBoolean(CompilerService compiler, Expression expression) throws CannotCompileException {
    }

    public void compileToPrimitive(CompilerService compiler, Expression expression, Class requiredClass, OnEmpty onEmpty) throws CannotCompileException {

        WhichOf whichOf = (WhichOf) expression;
        Generator generator = compiler.getCurrentGenerator();
        GeneratedMethodInfo methodInfo = compiler.getCurrentMethod();
        visitAnnotation(compiler, "WhichOfCompiler-Primitive");

        // Push the index of the first condition that is true, or -1 if none is
        LabelInfo end = methodInfo.newLabel("endWhichOf");
        Expression[] conditions = whichOf.getConditions();
        for (int i = 0; i < conditions.length; i++) {
            Expression condition = conditions[i];
            LabelInfo notTrue = methodInfo.newLabel("notTrue" + i);
            compiler.compileToBoolean(condition);
            // IFEQ jumps when the condition leaves 0, meaning false, so control falls to the next
            // test; a true condition pushes its index and jumps to end, so later conditions are
            // not evaluated. With conditions [a, b, c], a false and b true, the result is 1 and c
            // never runs.
            generator.ifZCmp(Opcodes.IFEQ, notTrue.label());
            generator.push(i);
            generator.goTo(end);
            methodInfo.placeLabel(notTrue);
        }
        // Reached only when every condition was false; each true branch jumps past this push.
        generator.push(-1);
        methodInfo.placeLabel(end);
    }
}
