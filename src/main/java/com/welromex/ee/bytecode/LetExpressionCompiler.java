package com.welromex.ee.bytecode;

import com.welromex.ee.bytecode.util.CannotCompileException;
import com.welromex.ee.bytecode.util.CompilerService;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.SequenceTool;

/**
 * Compiles the evaluation of a bound value, such as a variable's or a function argument's
 */
public class LetExpressionCompiler {

    /**
     * Generate code that leaves the expression's value on the stack as a Sequence. The value is
     * read eagerly, whatever the evaluation mode and the number of references: an eager value
     * serves every mode.
     */
    public static void compileCommonExpr(CompilerService compiler, Expression expression, int evaluationMode, int refs)
            throws CannotCompileException {
        compiler.compileToIterator(expression);
        compiler.getCurrentGenerator().invokeStaticMethod(SequenceTool.class, "toGroundedValue", SequenceIterator.class);
    }
}
