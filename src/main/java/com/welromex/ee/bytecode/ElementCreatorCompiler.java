package com.welromex.ee.bytecode;

import com.welromex.ee.bytecode.util.CannotCompileException;
import com.welromex.ee.bytecode.util.CompilerService;
import com.welromex.ee.bytecode.util.Generator;

import net.sf.saxon.event.Receiver;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.instruct.ElementCreator;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.type.SchemaType;

/**
 * Compiles an element constructor to push: the start tag with the name that the subclass pushes,
 * its namespaces, its content, and the end tag
 */
public abstract class ElementCreatorCompiler extends ToPushCompiler {

    /**
     * Generate code that leaves the element's name, a NodeName, on the stack
     */
    protected abstract void pushNodeName(CompilerService compiler, Expression expression) throws CannotCompileException;

    /**
     * Generate code that writes the element's namespaces to the current receiver
     */
    protected abstract void outputNamespaceNodes(CompilerService compiler, Expression expression) throws CannotCompileException;

    public abstract void identifyExpression(CompilerService compiler, Expression expression, String evalMode);

    @Override
    public void compileToPush(CompilerService compiler, Expression expression) throws CannotCompileException {
        Generator ga = compiler.getCurrentGenerator();
        identifyExpression(compiler, expression, "Push");
        compiler.generateGetReceiver();
        pushNodeName(compiler, expression);
        ga.pushNull();
        allocateStatic(compiler, expression.getLocation());
        ga.push(0);
        ga.invokeInstanceMethod(Receiver.class, "startElement", NodeName.class, SchemaType.class, Location.class, int.class);
        outputNamespaceNodes(compiler, expression);
        compiler.generateGetReceiver();
        ga.invokeInstanceMethod(Receiver.class, "startContent");
        compiler.compileToPush(((ElementCreator) expression).getContentExpression());
        compiler.generateGetReceiver();
        ga.invokeInstanceMethod(Receiver.class, "endElement");
    }
}
