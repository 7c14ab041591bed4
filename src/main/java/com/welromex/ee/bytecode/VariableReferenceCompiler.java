/*
 * Emits JVM bytecode that evaluates a global or local variable reference and then shapes the value
 * for the caller: as an iterator, a single item, items appended to the receiver, or a boolean.
 * Every compile method first calls genEvaluateVariable, which leaves the variable's Sequence on
 * the operand stack, and then adds conversion code around it. The boolean form takes a shortcut
 * only when the static type and cardinality settle the answer's form, and otherwise defers to the
 * inherited compileToBoolean.
 */
package com.welromex.ee.bytecode;

import com.welromex.ee.bytecode.util.CannotCompileException;
import com.welromex.ee.bytecode.util.CompilerService;
import com.welromex.ee.bytecode.util.GeneratedMethodInfo;
import com.welromex.ee.bytecode.util.Generator;
import com.welromex.ee.bytecode.util.LabelInfo;

import net.sf.saxon.event.SequenceReceiver;
import net.sf.saxon.expr.Binding;
import net.sf.saxon.expr.Component;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.GlobalVariableReference;
import net.sf.saxon.expr.VariableReference;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.instruct.GlobalVariable;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.SequenceTool;
import net.sf.saxon.pattern.AnyNodeTest;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.TypeHierarchy;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.Cardinality;

/**
 * A VariableReferenceCompiler compiles a variable reference, {@link net.sf.saxon.expr.LocalVariableReference} or
 * {@link net.sf.saxon.expr.GlobalVariableReference}.
 */
public class VariableReferenceCompiler extends ToIteratorCompiler {
    /**
     * compileToIterator
     *
     * @param compiler   The CompilerService object responsible for compiling, <tt>generator</tt>, and the current method.
     * @param expression The variable reference to compile.
     * @throws com.welromex.ee.bytecode.util.CannotCompileException
     *
     */

    public void compileToIterator(CompilerService compiler, Expression expression) throws CannotCompileException {
        Generator generator = compiler.getCurrentGenerator();
        visitAnnotation(compiler, "VariableReferenceCompiler-Iterator");
        genEvaluateVariable(compiler, generator, (VariableReference) expression);
        // Replaces the Sequence left by genEvaluateVariable with the SequenceIterator this method
        // must produce.
        generator.invokeInstanceMethod(Sequence.class, "iterate");
    }

    /**
     * Pushes one Sequence by one of three routes: a global reference with a binding slot looks up
     * its component through the context at run time; a global without a slot uses the
     * GlobalVariable and declaring component known at compile time; any other reference calls
     * Binding.evaluateVariable with the context.
     */
    public static void genEvaluateVariable(
            CompilerService compiler, Generator generator, VariableReference expression) {
        if (expression instanceof GlobalVariableReference) {
            if (((GlobalVariableReference) expression).getBindingSlot() >= 0) {
                // generate statement for retrieving the variable at evaluation time.

                compiler.generateGetContext();
                // With slot 3 the stack goes [ctx], [ctx, ctx], [ctx, ctx, 3], then
                // getTargetComponent gives [ctx, comp], dup with getCode and the cast gives [ctx,
                // comp, gv], dupX2 gives [gv, ctx, comp, gv], and pop leaves [gv, ctx, comp], so
                // the receiver sits below both arguments of evaluateVariable.
                generator.dup();
                generator.push(((GlobalVariableReference) expression).getBindingSlot());
                generator.invokeInstanceMethod(XPathContext.class, "getTargetComponent", int.class);
                generator.dup();
                generator.invokeInstanceMethod(Component.class, "getCode");
                generator.checkClass(GlobalVariable.class);
                generator.dupX2();
                generator.pop();
                generator.invokeInstanceMethod(GlobalVariable.class, "evaluateVariable", XPathContext.class, Component.class);
            } else {
                GlobalVariable variable = (GlobalVariable) expression.getBinding();
                // Receiver, context and declaring component are loaded in the
                // receiver-then-arguments order that evaluateVariable needs.
                allocateStatic(compiler, variable);
                compiler.generateGetContext();
                allocateStatic(compiler, variable.getDeclaringComponent());
                generator.invokeInstanceMethod(GlobalVariable.class, "evaluateVariable", XPathContext.class, Component.class);
            }
        } else {
            allocateStatic(compiler, expression.getBinding());
            compiler.generateGetContext();
            generator.invokeInstanceMethod(Binding.class, "evaluateVariable", XPathContext.class);
        }
    }

    /**
     * compileToItem: Generate an item from a variable reference.
     *
     * @param compiler   The CompilerService which calls this method
     * @param expression the VariableReference object being compiled; the
     *                   argument must be a VariableReference object.
     * @throws com.welromex.ee.bytecode.util.CannotCompileException
     *
     */

    public void compileToItem(CompilerService compiler, Expression expression) throws CannotCompileException {
        Generator generator = compiler.getCurrentGenerator();
        GeneratedMethodInfo methodInfo = compiler.getCurrentMethod();
        LabelInfo notItem = methodInfo.newLabel("notItem");
        LabelInfo end = methodInfo.newLabel("endVarRef");
        ((VariableReference) expression).getBinding();
        visitAnnotation(compiler, "VariableReferenceCompiler-Item");
        genEvaluateVariable(compiler, generator, (VariableReference) expression);
        // If the value is already an Item use it directly, otherwise reduce the Sequence to an Item

        generator.dup();
        // The dup keeps a copy because the instance test consumes one reference; on the Item path
        // the cast narrows the kept value to Item for the code that follows.
        generator.ifNotInstance(Item.class, notItem);
        generator.checkClass(Item.class);
        generator.goTo(end);
        methodInfo.placeLabel(notItem);
        generator.invokeStaticMethod(SequenceTool.class, "asItem", Sequence.class);
        methodInfo.placeLabel(end);
    }

    /**
     * compileToPush: Generate code to evaluate the items in the sequence obtained by evaluating
     * a variable reference.
     */

    public void compileToPush(CompilerService compiler, Expression expression) throws CannotCompileException {
        Generator generator = compiler.getCurrentGenerator();
        GeneratedMethodInfo methodInfo = compiler.getCurrentMethod();
        visitAnnotation(compiler, "VariableReferenceCompiler-Push");

        genEvaluateVariable(compiler, generator, (VariableReference) expression);

        // At this point we've got a Sequence; iterate over it and append each item to the receiver.

        int actualVar = methodInfo.allocateLocal(Sequence.class);
        // The Sequence and its iterator each get a fresh local, released at the end in reverse
        // order of allocation.
        generator.storeLocal(actualVar);

        LabelInfo done = methodInfo.newLabel("doneVarRef");
        generator.loadLocal(actualVar);
        generator.invokeInstanceMethod(Sequence.class, "iterate");

        int iteratorVar = methodInfo.allocateLocal(SequenceIterator.class);
        generator.storeLocal(iteratorVar);

        LabelInfo loop = methodInfo.placeNewLabel("loopVarRef");
        generator.loadLocal(iteratorVar);
        generator.invokeInstanceMethod(SequenceIterator.class, "next");

        // while (next != null) receiver.append(next)
        generator.dup();
        // The item is duplicated because ifNull consumes one copy; a null ends the loop and leaves
        // the extra null on the stack.
        generator.ifNull(done.label());

        compiler.generateGetReceiver();
        // Turns [item, receiver] into [receiver, item] so append is called on the receiver with
        // the item as argument.
        generator.swap();
        generator.invokeInstanceMethod(SequenceReceiver.class, "append", Item.class);

        generator.goTo(loop);

        methodInfo.placeLabel(done);
        // Discards the null left by the final next call, so the stack ends holding nothing from
        // this expression.
        generator.pop();

        methodInfo.releaseLocal(iteratorVar);
        methodInfo.releaseLocal(actualVar);
    }

    /**
     * compileToBoolean
     *
     * @throws com.welromex.ee.bytecode.util.CannotCompileException
     *
     */

    public void compileToBoolean(CompilerService compiler, Expression expression) throws CannotCompileException {
        Generator generator = compiler.getCurrentGenerator();
        GeneratedMethodInfo methodInfo = compiler.getCurrentMethod();
        ((VariableReference) expression).getBinding();
        TypeHierarchy typeHierarchy = compiler.getConfiguration().getTypeHierarchy();
        visitAnnotation(compiler, "VariableReferenceCompiler-toBoolean");

        ItemType type = expression.getItemType();

        // SAME_TYPE or SUBSUMED_BY means every item is a node, DISJOINT means none is, and any
        // other relationship leaves it open; for example item(), which subsumes node(), is
        // neither.
        int relationship = typeHierarchy.relationship(type, AnyNodeTest.getInstance());
        boolean isNode = relationship == TypeHierarchy.SAME_TYPE || relationship == TypeHierarchy.SUBSUMED_BY;
        boolean isNotNode = relationship == TypeHierarchy.DISJOINT;
        boolean dontKnow = !isNode && !isNotNode;

        // The shortcut needs at most one item and a settled node or non-node answer; anything that
        // may hold several items, or mix nodes and atomics, goes to the superclass.
        if (!Cardinality.allowsMany(expression.getCardinality()) && !dontKnow) {

            // When we're here, we expect at most a single value that is either known to be a node
            // or known not to be a node. An empty value translates to false.

            genEvaluateVariable(compiler, generator, (VariableReference) expression);
            // asItem yields the single Item, with null standing for an empty value, which the
            // check below relies on.
            generator.invokeStaticMethod(SequenceTool.class, "asItem", Sequence.class);

            LabelInfo end = methodInfo.newLabel("end");
            // The null test is emitted only when the cardinality allows empty; its false result
            // jumps straight to end, skipping the type-specific code.
            if (Cardinality.allowsZero(expression.getCardinality())) {
                LabelInfo notNull = methodInfo.newLabel("notNull");
                generator.dup();
                generator.ifNonNull(notNull.label());
                generator.pop();
                generator.push(false);
                generator.goTo(end);
                methodInfo.placeLabel(notNull);
            }

            // A present node is always true, so the item is dropped and true pushed; a boolean
            // reads its value directly, and other atomic values use their effective boolean value,
            // so the integer 0 gives false and 5 gives true.
            if (isNode) {
                generator.pop();
                generator.push(true);
            } else if (typeHierarchy.isSubType(type, BuiltInAtomicType.BOOLEAN)) {
                generator.checkClass(BooleanValue.class);
                generator.invokeInstanceMethod(BooleanValue.class, "getBooleanValue");
            } else {
                generator.checkClass(AtomicValue.class);
                generator.invokeInstanceMethod(AtomicValue.class, "effectiveBooleanValue");
            }
            methodInfo.placeLabel(end);
        } else {
            super.compileToBoolean(compiler, expression);
        }
    }
}
