/*
 * Generates bytecode for a call to a user-defined function. compileFunctionCall builds an array of
 * evaluated argument Sequences, then takes one of three paths. A recursive tail call jumps back to
 * the start of the function. A call with a binding slot calls the function found through the
 * context. Any other call invokes the statically known function in a clean context. The last two
 * paths leave the result Sequence on the stack, from which compileToIterator takes an iterator and
 * compileToItem takes the head item.
 */
package com.welromex.ee.bytecode;

import com.welromex.ee.bytecode.util.CannotCompileException;
import com.welromex.ee.bytecode.util.CompilerService;
import com.welromex.ee.bytecode.util.GeneratedMethodInfo;
import com.welromex.ee.bytecode.util.Generator;
import com.welromex.ee.bytecode.util.LabelInfo;
import org.objectweb.asm.Type;

import net.sf.saxon.expr.Component;
import net.sf.saxon.expr.ContextOriginator;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.UserFunctionCall;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.XPathContextMajor;
import net.sf.saxon.expr.instruct.UserFunction;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.Visibility;
import net.sf.saxon.value.EmptySequence;

public class UserFunctionCallCompiler extends ToIteratorCompiler {

    /**
     * Compile the function call so that it leaves an iterator over the result on the stack
     *
     * @param compiler the compiler service
     * @param expr the expression to be compiled
     */
    @Override
    public void compileToIterator(CompilerService compiler, Expression expr) throws CannotCompileException {
        compileFunctionCall(compiler, expr);
        Generator ga = compiler.getCurrentGenerator();
        visitAnnotation(compiler, "UserFunctionCallCompiler -Itr");
        // iterate turns the Sequence left by compileFunctionCall into the iterator this method
        // must produce.
        ga.invokeInstanceMethod(Sequence.class, "iterate");
    }

    @Override
    public void compileToItem(CompilerService compiler, Expression expr) throws CannotCompileException {
        compileFunctionCall(compiler, expr);
        Generator ga = compiler.getCurrentGenerator();
        visitAnnotation(compiler, "UserFunctionCallCompiler-Item");
        // head keeps only the first item of the result Sequence.
        ga.invokeInstanceMethod(Sequence.class, "head");
    }

    public void compileFunctionCall(CompilerService compiler, Expression expr) throws CannotCompileException {
        UserFunctionCall userFunctionCall = (UserFunctionCall) expr;
        UserFunction provisionalFunction = userFunctionCall.getFunction();
        Generator ga = compiler.getCurrentGenerator();
        GeneratedMethodInfo mi = compiler.getCurrentMethod();

        LabelInfo end = mi.newLabel("endUFC");
        int numArgs = userFunctionCall.getArity();

        // The evaluation modes are computed once and stored on the call expression, so later
        // compilations of the same call reuse them.
        if(userFunctionCall.getArgumentEvaluationModes() == null) {
            userFunctionCall.computeArgumentEvaluationModes();
        }

        int[] argumentEvaluationModes = userFunctionCall.getArgumentEvaluationModes();

        // The array has one element per argument of the call's arity; with arity 0 it is empty and
        // the loop below generates nothing.
        ga.push(numArgs);
        ga.newArray(Type.getType(Sequence.class));
        int localSlot = mi.allocateLocal(Sequence[].class);
        ga.storeLocal(localSlot);
        for (int i = 0; i < numArgs; i++) {
            LabelInfo notNull = mi.newLabel("notNullUFC" + i);
            int refs = 10;

            ga.loadLocal(localSlot);
            ga.push(i);
            // The stack per argument is array, index, value, where the value comes from the shared
            // let-expression helper using that argument's evaluation mode.
            LetExpressionCompiler.compileCommonExpr(compiler, userFunctionCall.getArg(i), argumentEvaluationModes[i], refs);
            ga.dup();
            ga.ifNonNull(notNull.label());
            // A null argument value is replaced by the empty sequence, so every element stored by
            // arrayStore is a non-null Sequence.
            ga.pop();
            ga.invokeStaticMethod(EmptySequence.class, "getInstance");
            mi.placeLabel(notNull);
            ga.arrayStore(Type.getType(Sequence.class));
        }

        if (userFunctionCall.isRecursiveTailCall()) {
            // For a recursive tail call, reset the parameter values and jump to the start of the function body
            compiler.generateGetContext();
            ga.checkClass(XPathContextMajor.class);
            ga.loadLocal(localSlot);
            // A recursive tail call reuses the current frame: the new argument values overwrite
            // the parameters and control jumps to the method's tail-call label instead of making a
            // call, so this path leaves no result.
            ga.invokeInstanceMethod(XPathContextMajor.class, "resetParameterValues", Sequence[].class);
            visitAnnotation(compiler, "RecursiveTailCall");
            ga.goTo(mi.getTailCallLabel());

        } else if (userFunctionCall.getBindingSlot() >= 0) {
            // get the target function component from the context
            compiler.generateGetContext();
            ga.push(userFunctionCall.getBindingSlot());
            ga.invokeInstanceMethod(XPathContext.class, "getTargetComponent", int.class);
            int componentSlot = mi.allocateLocal(Component.class);
            ga.dup();
            // The component is kept in a local because it is needed for the visibility test, for
            // its code, and again as the current component of the new context.
            ga.storeLocal(componentSlot);
            ga.invokeInstanceMethod(Component.class, "getVisibility");
            allocateStatic(compiler, Visibility.ABSENT);
            LabelInfo notAbsent = mi.newLabel("notAbsent");
            ga.ifNotSameObject(notAbsent);
            compiler.generateDynamicError("Cannot call a function defined with visibility=absent", "XTDE3052", userFunctionCall.getLocation(), false);
            mi.placeLabel(notAbsent);


            ga.loadLocal(componentSlot);
            ga.invokeInstanceMethod(Component.class, "getCode");

            ga.checkClass(UserFunction.class);
            // Stack from here: UserFunction, UserFunction, then UserFunction, new context, then a
            // duplicated context; setCurrentComponent consumes one copy, and call receives the
            // function, the context and the argument array.
            ga.dup();

            compiler.generateGetContext();
            ga.invokeInstanceMethod(UserFunction.class, "makeNewContext", XPathContext.class);
            ga.dup();
            ga.loadLocal(componentSlot);
            ga.invokeInstanceMethod(XPathContextMajor.class, "setCurrentComponent", Component.class);

            // Call the function

            ga.loadLocal(localSlot);
            ga.invokeInstanceMethod(UserFunction.class, "call", XPathContext.class, Sequence[].class);
        } else {
            // No binding slot: call the statically known function in a clean context

            compiler.generateGetContext();
            // Without a binding slot, the function fixed at compile time is stored as a constant
            // and called in a new clean context whose origin is this call expression.
            ga.invokeInstanceMethod(XPathContext.class, "newCleanContext");
            int contextSlot = mi.allocateLocal(XPathContextMajor.class);
            ga.storeLocal(contextSlot);

            ga.loadLocal(contextSlot);
            allocateStatic(compiler, userFunctionCall);
            ga.invokeInstanceMethod(XPathContextMajor.class, "setOrigin", ContextOriginator.class);

            ga.loadLocal(contextSlot);
            ga.push(158);
            // The clean context's temporary output state is set before the function runs.
            ga.invokeInstanceMethod(XPathContext.class, "setTemporaryOutputState", int.class);

            allocateStatic(compiler, provisionalFunction);
            ga.loadLocal(contextSlot);
            ga.loadLocal(localSlot);
            ga.invokeInstanceMethod(UserFunction.class, "call", XPathContext.class, Sequence[].class);

            mi.releaseLocal(contextSlot);
        }
        mi.placeLabel(end);
        // The argument array's local is released only after every branch has been generated.
        mi.releaseLocal(localSlot);
    }
}
