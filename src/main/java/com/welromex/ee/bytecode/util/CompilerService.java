package com.welromex.ee.bytecode.util;

import com.welromex.ee.bytecode.ExpressionCompiler;
import com.welromex.ee.bytecode.InterpretedExpressionCompiler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.Method;

import net.sf.saxon.Configuration;
import net.sf.saxon.event.SequenceReceiver;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.s9api.Location;
import net.sf.saxon.trans.XPathException;

/**
 * Compiles an expression to a class of its own with one method,
 * <code>static evaluate(XPathContext context, SequenceReceiver receiver)</code>, whose code the
 * compiler of each expression in it emits: the compiler that the expression's
 * getExpressionCompiler() gives, or the interpreted one. The objects the code uses are held in the
 * class's static field <code>statics</code>.
 */
public class CompilerService {

    private static final AtomicInteger classCount = new AtomicInteger();

    private final Configuration config;
    private final List<Object> statics = new ArrayList<>();
    private Type classType;
    private Generator generator;
    private GeneratedMethodInfo method;

    public CompilerService(Configuration config) {
        this.config = config;
    }

    public Configuration getConfiguration() {
        return config;
    }

    public Generator getCurrentGenerator() {
        return generator;
    }

    public GeneratedMethodInfo getCurrentMethod() {
        return method;
    }

    /**
     * Compile the expression to a method that gives its value as the result class: Item,
     * SequenceIterator, boolean, void (the items are appended to the receiver), or a primitive
     * class or String
     * @return the loaded method
     */
    public java.lang.reflect.Method compile(Expression expression, Class<?> resultClass) throws CannotCompileException {
        classType = Type.getObjectType("com/welromex/ee/bytecode/generated/Compiled" + classCount.incrementAndGet());
        statics.clear();
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES);
        writer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC | Opcodes.ACC_SUPER, classType.getInternalName(), null,
                "java/lang/Object", null);
        writer.visitField(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC, "statics", "[Ljava/lang/Object;", null, null).visitEnd();
        Method evaluate = new Method("evaluate", Type.getType(resultClass),
                new Type[]{Type.getType(XPathContext.class), Type.getType(SequenceReceiver.class)});
        generator = new Generator(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC, evaluate, writer);
        generator.visitCode();
        int contextVariable = generator.newLocal(XPathContext.class);
        generator.loadArg(0);
        generator.storeLocal(contextVariable);
        // What the code hands to the interpreter writes to the same receiver as the code itself
        generator.loadArg(0);
        generator.loadArg(1);
        generator.invokeInstanceMethod(XPathContext.class, "setReceiver", SequenceReceiver.class);
        method = new GeneratedMethodInfo(generator, contextVariable);
        method.placeLabel(method.getTailCallLabel());
        if (resultClass == Item.class) {
            compileToItem(expression);
        } else if (resultClass == SequenceIterator.class) {
            compileToIterator(expression);
        } else if (resultClass == boolean.class) {
            compileToBoolean(expression);
        } else if (resultClass == void.class) {
            compileToPush(expression);
        } else {
            compileToPrimitive(expression, resultClass, OnEmpty.RETURN_NULL);
        }
        generator.returnValue();
        generator.endMethod();
        writer.visitEnd();
        byte[] code = writer.toByteArray();
        try {
            Class<?> compiled = new ClassLoader(getClass().getClassLoader()) {
                Class<?> define() {
                    return defineClass(null, code, 0, code.length);
                }
            }.define();
            compiled.getField("statics").set(null, statics.toArray());
            return compiled.getMethod("evaluate", XPathContext.class, SequenceReceiver.class);
        } catch (ReflectiveOperationException | LinkageError e) {
            throw new CannotCompileException("Generated code cannot be loaded: " + e);
        }
    }

    private ExpressionCompiler compilerOf(Expression expression) {
        ExpressionCompiler compiler = expression.getExpressionCompiler();
        return compiler == null ? new InterpretedExpressionCompiler() : compiler;
    }

    public void compileToItem(Expression expression) throws CannotCompileException {
        compilerOf(expression).compileToItem(this, expression);
    }

    public void compileToIterator(Expression expression) throws CannotCompileException {
        compilerOf(expression).compileToIterator(this, expression);
    }

    public void compileToBoolean(Expression expression) throws CannotCompileException {
        compilerOf(expression).compileToBoolean(this, expression);
    }

    public void compileToPush(Expression expression) throws CannotCompileException {
        compilerOf(expression).compileToPush(this, expression);
    }

    public void compileToPrimitive(Expression expression, Class requiredClass, OnEmpty onEmpty) throws CannotCompileException {
        compilerOf(expression).compileToPrimitive(this, expression, requiredClass, onEmpty);
    }

    /**
     * Generate code that pushes the object, held in the class's statics, cast to its class
     */
    public void allocateStatic(Object value) {
        if (value == null) {
            generator.pushNull();
            return;
        }
        generator.getStatic(classType, "statics", Type.getType(Object[].class));
        generator.push(statics.size());
        statics.add(value);
        generator.arrayLoad(Type.getType(Object.class));
        generator.checkClass(Generator.accessibleClass(value.getClass()));
    }

    public void generateGetContext() {
        generator.loadLocal(method.getContextVariable());
    }

    public void generateGetReceiver() {
        generator.loadArg(1);
    }

    /**
     * Generate code that throws a dynamic error
     * @param isTypeError whether the error is a type error
     */
    public void generateDynamicError(String message, String errorCode, Location location, boolean isTypeError) {
        generator.push(message);
        throwError(errorCode, location, isTypeError);
    }

    /**
     * Generate code that throws a dynamic error whose message is filled in at run time
     */
    public void generateParameterizedDynamicError(MessageTemplate message, String errorCode, Location location,
                                                  boolean isTypeError) {
        message.generateMessage();
        throwError(errorCode, location, isTypeError);
    }

    private void throwError(String errorCode, Location location, boolean isTypeError) {
        int messageVar = generator.newLocal(String.class);
        generator.storeLocal(messageVar);
        generator.newInstance(XPathException.class);
        generator.dup();
        generator.loadLocal(messageVar);
        generator.push(errorCode);
        allocateStatic(location);
        generator.invokeConstructor(XPathException.class, String.class, String.class, Location.class);
        generator.dup();
        generator.push(isTypeError);
        generator.invokeInstanceMethod(XPathException.class, "setIsTypeError", boolean.class);
        generator.throwException();
    }
}
