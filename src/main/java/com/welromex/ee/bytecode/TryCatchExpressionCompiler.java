/*
 * Generates JVM bytecode for an XPath try/catch expression. compileToItem leaves a single item on
 * the operand stack and compileToIterator leaves an iterator. Both evaluate the try expression
 * eagerly inside a JVM exception range for XPathException. The handler stores the exception and
 * its error-code QName in locals, then tests the catch clauses in declaration order and compiles
 * the first matching clause's body in a fresh major context that carries the exception. Global
 * errors and unmatched errors are rethrown, while the try path and every catch path jump to the
 * end label with exactly one value of the same kind on the stack, as the JVM verifier requires
 * where paths merge.
 */
package com.welromex.ee.bytecode;

import com.welromex.ee.bytecode.util.CannotCompileException;
import com.welromex.ee.bytecode.util.CompilerService;
import com.welromex.ee.bytecode.util.GeneratedMethodInfo;
import com.welromex.ee.bytecode.util.Generator;
import com.welromex.ee.bytecode.util.LabelInfo;

import java.util.List;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.TryCatch;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.XPathContextMajor;
import net.sf.saxon.expr.parser.ExpressionTool;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceTool;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.pattern.QNameTest;
import net.sf.saxon.trans.XPathException;

public class TryCatchExpressionCompiler extends ToIteratorCompiler {

    @Override
    public void compileToItem(CompilerService compiler, Expression expr) throws CannotCompileException {

        Generator ga = compiler.getCurrentGenerator();
        GeneratedMethodInfo mi = compiler.getCurrentMethod();
        visitAnnotation(compiler, "TryCatch-Item");

        LabelInfo end = mi.newLabel("endTryCatch");
        LabelInfo tryStart = mi.newLabel("L0");
        LabelInfo tryEnd = mi.newLabel("L1");
        LabelInfo handler = mi.newLabel("L2");

        // Allocate a new context for the try operation
        compiler.generateGetContext();
        // The minor context is created before tryStart, so it is made outside the protected range;
        // it stays on the stack to become the eagerEvaluate argument.
        ga.invokeInstanceMethod(XPathContext.class, "newMinorContext");

        // Only an XPathException thrown between tryStart and tryEnd reaches the handler, and on
        // entry the JVM has cleared the operand stack and pushed just the exception.
        ga.visitTryCatchBlock(tryStart, tryEnd, handler,
                "net/sf/saxon/trans/XPathException");

        mi.placeLabel(tryStart);
        allocateStatic(compiler, ((TryCatch) expr).getTryExpr());
        // Before the swap the stack holds context, expression; eagerEvaluate takes (Expression,
        // XPathContext), so the swap puts them in argument order.
        ga.swap();
        ga.invokeStaticMethod(ExpressionTool.class, "eagerEvaluate",
                Expression.class, XPathContext.class );
        // asItem reduces the fully evaluated sequence to the single item this method must leave.
        ga.invokeStaticMethod(SequenceTool.class, "asItem", Sequence.class );
        mi.placeLabel(tryEnd);
        ga.goTo(end.label());
        mi.placeLabel(handler);

        visitAnnotation(compiler, "Catch");

        // on stack: thrown exception

        // keep the exception in a local variable
        int errVar = mi.allocateLocal(XPathException.class);
        // The exception is kept in errVar because it is needed again for the catch context and for
        // the rethrow; load plus dup leaves two copies, one consumed by isGlobalError and one kept
        // for the next step.
        ga.storeLocal(errVar);
        ga.loadLocal(errVar);
        ga.dup();

        LabelInfo notGlobal = mi.newLabel("notGlobal_TryCatch");
        LabelInfo throwErrLab = mi.newLabel("throwErrLab_TryCatch");
        ga.invokeInstanceMethod(XPathException.class, "isGlobalError");
        // A global error skips the catch clauses: the remaining copy has its global flag cleared
        // and control goes straight to the rethrow, so a handler further out sees the flag
        // cleared.
        ga.ifFalse(notGlobal);

        ga.push(false);
        ga.invokeInstanceMethod(XPathException.class, "setIsGlobalError", boolean.class);
        ga.goTo(throwErrLab);
        mi.placeLabel(notGlobal);

        // get the error code
        ga.invokeInstanceMethod(XPathException.class, "getErrorCodeQName");
        int codeVar = mi.allocateLocal(StructuredQName.class);
        ga.storeLocal(codeVar);

        // now check each catchClause in turn
        List<TryCatch.CatchClause> catchClauses = ((TryCatch) expr).getCatchClauses();
        // Clauses are tested in list order and a match jumps to end, so a later clause that would
        // also match never runs; with no clauses, control falls straight through to the rethrow.
        for (int i=0; i<catchClauses.size(); i++) {
            TryCatch.CatchClause clause = catchClauses.get(i);
            LabelInfo noMatch = mi.newLabel("noMatch" + i);
            allocateStatic(compiler, clause.nameTest);
            ga.loadLocal(codeVar);
            ga.invokeInstanceMethod(QNameTest.class, "matches", StructuredQName.class);
            ga.ifFalse(noMatch);

            compiler.generateGetContext();
            ga.invokeInstanceMethod(XPathContext.class, "newContext");
            // The catch body gets its own major context holding the caught exception; it is
            // registered with pushContextVariableInfo only while the body is compiled and popped
            // straight after, so code outside this clause still uses the previous context.
            int catchContext = ga.newLocal(XPathContextMajor.class);
            ga.storeLocal(catchContext);
            ga.loadLocal(catchContext);
            ga.loadLocal(errVar);
            ga.invokeInstanceMethod(XPathContextMajor.class, "setCurrentException", XPathException.class);
            mi.pushContextVariableInfo(catchContext, false);
            // The clause body must leave one item so that the stack at end matches the try path.
            compiler.compileToItem(clause.catchOp.getChildExpression());
            mi.popContextVariableInfo();
            mi.releaseLocal(catchContext);
            ga.goTo(end.label());

            mi.placeLabel(noMatch);
        }
        mi.placeLabel(throwErrLab);

        // No catch matched
        ga.loadLocal(errVar);
        ga.push(false);
        // An error that no clause matched has setHasBeenReported(false) applied before it is
        // rethrown.
        ga.invokeInstanceMethod(XPathException.class, "setHasBeenReported", boolean.class);
        ga.loadLocal(errVar);
        ga.throwException();

        ga.goTo(end.label());
        mi.placeLabel(end);

        // The locals are released only after end is placed, so their slots cannot be reused by the
        // clause bodies compiled above.
        mi.releaseLocal(codeVar);
        mi.releaseLocal(errVar);
    }

        @Override
    public void compileToIterator(CompilerService compiler, Expression expr) throws CannotCompileException {
        visitAnnotation(compiler, "TryCatchExpr-Iter");

        Generator ga = compiler.getCurrentGenerator();
        GeneratedMethodInfo mi = compiler.getCurrentMethod();

        LabelInfo end = mi.newLabel("endTryCatch");
        LabelInfo tryStart = mi.newLabel("L0");
        LabelInfo tryEnd = mi.newLabel("L1");
        LabelInfo handler = mi.newLabel("L2");

        // Allocate a new context for the try operation
        compiler.generateGetContext();
        // Unlike compileToItem, this creates a major context, casts it to XPathContextMajor and
        // gives it a thread manager; the second dup keeps one copy for eagerEvaluate and one for
        // waitForChildThreads.
        ga.invokeInstanceMethod(XPathContext.class, "newContext");
        ga.checkClass(XPathContextMajor.class);
        ga.dup();
        ga.invokeInstanceMethod(XPathContextMajor.class, "createThreadManager");

        ga.dup();

        ga.visitTryCatchBlock(tryStart, tryEnd, handler,
                "net/sf/saxon/trans/XPathException");

        mi.placeLabel(tryStart);
        // on stack: the new context, twice
        allocateStatic(compiler, ((TryCatch)expr).getTryExpr());
        ga.swap();
        ga.invokeStaticMethod(ExpressionTool.class, "eagerEvaluate",
                Expression.class, XPathContext.class );
        // Stack through the try range: context, context, then context, Sequence, then context,
        // iterator, then iterator, context after the swap; waitForChildThreads consumes the
        // context and leaves the iterator.
        ga.invokeInstanceMethod(Sequence.class, "iterate");
        ga.swap();
        ga.invokeInstanceMethod(XPathContextMajor.class, "waitForChildThreads");
        // waitForChildThreads lies inside the protected range, so an XPathException it throws is
        // handled by the catch clauses as well.
        mi.placeLabel(tryEnd);
        ga.goTo(end.label());
        mi.placeLabel(handler);

        // exception is on the stack

        int errVar = mi.allocateLocal(XPathException.class);
        ga.storeLocal(errVar);
        ga.loadLocal(errVar);
        ga.dup();

        LabelInfo notGlobal = mi.newLabel("notGlobal_TryCatch");
        LabelInfo throwErrLab = mi.newLabel("throwErrLab_TryCatch");
        ga.invokeInstanceMethod(XPathException.class, "isGlobalError");
        ga.ifFalse(notGlobal);

        ga.push(false);
        ga.invokeInstanceMethod(XPathException.class, "setIsGlobalError", boolean.class);

        // A global error is not caught: rethrow it
        ga.goTo(throwErrLab);
        mi.placeLabel(notGlobal);

        // get the error code
        ga.invokeInstanceMethod(XPathException.class, "getErrorCodeQName");
        int codeVar = mi.allocateLocal(StructuredQName.class);
        ga.storeLocal(codeVar);

        // now check each catchClause in turn
        List<TryCatch.CatchClause> catchClauses = ((TryCatch) expr).getCatchClauses();
        for (int i=0; i<catchClauses.size(); i++) {
            TryCatch.CatchClause clause = catchClauses.get(i);
            LabelInfo noMatch = mi.newLabel("noMatch" + i);
            allocateStatic(compiler, clause.nameTest);
            ga.loadLocal(codeVar);
            ga.invokeInstanceMethod(QNameTest.class, "matches", StructuredQName.class);
            ga.ifFalse(noMatch);

            compiler.generateGetContext();
            ga.invokeInstanceMethod(XPathContext.class, "newContext");
            int catchContext = ga.newLocal(XPathContextMajor.class);
            ga.storeLocal(catchContext);
            ga.loadLocal(catchContext);
            ga.loadLocal(errVar);
            ga.invokeInstanceMethod(XPathContextMajor.class, "setCurrentException", XPathException.class);
            mi.pushContextVariableInfo(catchContext, false);
            // Here the clause body is compiled to an iterator, matching the value the try path
            // leaves at end.
            compiler.compileToIterator(clause.catchOp.getChildExpression());
            mi.popContextVariableInfo();
            mi.releaseLocal(catchContext);
            ga.goTo(end.label());

            mi.placeLabel(noMatch);
        }

        // No catch matched
        mi.placeLabel(throwErrLab);
        ga.loadLocal(errVar);
        ga.push(false);
        ga.invokeInstanceMethod(XPathException.class, "setHasBeenReported", boolean.class);
        ga.loadLocal(errVar);
        ga.throwException();
        mi.placeLabel(end);

        mi.releaseLocal(codeVar);
        mi.releaseLocal(errVar);
    }
}
