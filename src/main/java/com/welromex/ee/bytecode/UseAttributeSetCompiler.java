/*
 * Generates bytecode that invokes an attribute set through a use-attribute-sets reference. It
 * resolves the target component through the context's binding slot and raises XTDE3052 if the
 * component's visibility is ABSENT. It then builds a new major context with that component as the
 * current component and this instruction as the origin, opens a stack frame from the set's slot
 * manager, and calls AttributeSet.expand with the new context.
 */
package com.welromex.ee.bytecode;

import com.welromex.ee.bytecode.util.CannotCompileException;
import com.welromex.ee.bytecode.util.CompilerService;
import com.welromex.ee.bytecode.util.GeneratedMethodInfo;
import com.welromex.ee.bytecode.util.Generator;
import com.welromex.ee.bytecode.util.LabelInfo;

import net.sf.saxon.expr.Component;
import net.sf.saxon.expr.ContextOriginator;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.XPathContextMajor;
import net.sf.saxon.expr.instruct.AttributeSet;
import net.sf.saxon.expr.instruct.SlotManager;
import net.sf.saxon.expr.instruct.UseAttributeSet;
import net.sf.saxon.trans.Visibility;

public class UseAttributeSetCompiler extends ToPushCompiler {

    @Override
    public void compileToPush(CompilerService compiler, Expression expr) throws CannotCompileException {

        Generator ga = compiler.getCurrentGenerator();
        GeneratedMethodInfo mi = compiler.getCurrentMethod();
        UseAttributeSet instr = (UseAttributeSet) expr;

        compiler.generateGetContext();
        ga.push(instr.getBindingSlot());
        ga.invokeInstanceMethod(XPathContext.class, "getTargetComponent", int.class);

        ga.dup();
        ga.invokeInstanceMethod(Component.class, "getVisibility");
        ga.getStaticField(Visibility.class, "ABSENT", Visibility.class);
        LabelInfo notAbstract = mi.newLabel("notAbstract");
        // The visibility is compared by identity with Visibility.ABSENT; for any other visibility
        // the component stays on the stack and control continues.
        ga.ifNotSameObject(notAbstract);
        compiler.generateDynamicError("Cannot invoke an attribute set declared with visibility=absent",
                "XTDE3052", expr.getLocation(), false);
        ga.throwException();
        mi.placeLabel(notAbstract);

        // Create a new context

        compiler.generateGetContext();

        ga.invokeInstanceMethod(XPathContext.class, "newContext");

        // On the stack: component, new context. Rearrange so that the new context
        // and the component are available for each of the following calls

        ga.dupX1();
        // Starting from component C under new context N, dupX1, dupX2, dup2 and swap give N, N, C,
        // N, N, C, and setCurrentComponent consumes the top pair.
        ga.dupX2();
        ga.dup2();
        ga.swap();

        ga.invokeInstanceMethod(XPathContextMajor.class, "setCurrentComponent", Component.class);

        // There are three variables on the stack: context, context, component.

        allocateStatic(compiler, expr);
        ga.checkClass(ContextOriginator.class);
        // setOrigin consumes the top N and this instruction as origin, leaving N, N, C for the
        // steps below.
        ga.invokeInstanceMethod(XPathContextMajor.class, "setOrigin", ContextOriginator.class);

        ga.invokeInstanceMethod(Component.class, "getCode");

        ga.checkClass(AttributeSet.class);
        ga.dup();
        ga.invokeInstanceMethod(AttributeSet.class, "getStackFrameMap");
        ga.dup();
        LabelInfo haveSlotManager = mi.newLabel("haveSlotManager");
        ga.ifNonNull(haveSlotManager.label());
        // A null stack frame map is replaced by SlotManager.EMPTY, so openStackFrame always
        // receives a slot manager.
        ga.pop();
        allocateStatic(compiler, SlotManager.EMPTY);
        mi.placeLabel(haveSlotManager);
        ga.swap();
        ga.dupX2();
        // swap, dupX2 and pop turn N, N, AttributeSet, SlotManager into N, AttributeSet, N,
        // SlotManager; openStackFrame uses the top pair, and one more swap orders the set and
        // context for expand.
        ga.pop();
        ga.invokeInstanceMethod(XPathContextMajor.class, "openStackFrame", SlotManager.class);

        ga.swap();
        ga.invokeInstanceMethod(AttributeSet.class, "expand", XPathContext.class);
    }
}
