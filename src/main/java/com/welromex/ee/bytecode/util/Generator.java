package com.welromex.ee.bytecode.util;

import java.lang.reflect.Modifier;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.GeneratorAdapter;
import org.objectweb.asm.commons.Method;

/**
 * The code generator of one compiled method: ASM's GeneratorAdapter, with calls named by Java
 * class and method name, and tests, jumps and try-catch blocks on {@link LabelInfo}s
 */
public class Generator extends GeneratorAdapter {

    public Generator(int access, Method method, ClassVisitor classVisitor) {
        super(Opcodes.ASM9, classVisitor.visitMethod(access, method.getName(), method.getDescriptor(), null, null),
                access, method.getName(), method.getDescriptor());
    }

    /**
     * Call an instance method, through its interface when the class is one; the method is found by
     * reflection to give its return type
     */
    public void invokeInstanceMethod(Class<?> owner, String name, Class<?>... argumentTypes) {
        Method method = Method.getMethod(findMethod(owner, name, argumentTypes));
        if (owner.isInterface()) {
            invokeInterface(Type.getType(owner), method);
        } else {
            invokeVirtual(Type.getType(owner), method);
        }
    }

    public void invokeStaticMethod(Class<?> owner, String name, Class<?>... argumentTypes) {
        invokeStatic(Type.getType(owner), Method.getMethod(findMethod(owner, name, argumentTypes)));
    }

    public void invokeConstructor(Class<?> owner, Class<?>... argumentTypes) {
        try {
            invokeConstructor(Type.getType(owner), Method.getMethod(owner.getConstructor(argumentTypes)));
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("No constructor " + owner.getName() + " for these arguments", e);
        }
    }

    private static java.lang.reflect.Method findMethod(Class<?> owner, String name, Class<?>[] argumentTypes) {
        try {
            return owner.getMethod(name, argumentTypes);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("No method " + owner.getName() + "." + name + " for these arguments", e);
        }
    }

    public void newInstance(Class<?> type) {
        newInstance(Type.getType(type));
    }

    public int newLocal(Class<?> type) {
        return newLocal(Type.getType(type));
    }

    public void checkClass(Class<?> type) {
        checkCast(Type.getType(type));
    }

    public void getStaticField(Class<?> owner, String name, Class<?> type) {
        getStatic(Type.getType(owner), name, Type.getType(type));
    }

    public void pushNull() {
        visitInsn(Opcodes.ACONST_NULL);
    }

    public void goTo(LabelInfo label) {
        goTo(label.label());
    }

    /**
     * Jump when the int (boolean) on the stack is 0
     */
    public void ifFalse(LabelInfo label) {
        ifZCmp(Opcodes.IFEQ, label.label());
    }

    public void ifTrue(LabelInfo label) {
        ifZCmp(Opcodes.IFNE, label.label());
    }

    /**
     * Jump when the object on the stack is an instance of the class; the object is consumed
     */
    public void ifInstance(Class<?> type, LabelInfo label) {
        instanceOf(Type.getType(type));
        ifTrue(label);
    }

    public void ifNotInstance(Class<?> type, LabelInfo label) {
        instanceOf(Type.getType(type));
        ifFalse(label);
    }

    /**
     * Jump when the two objects on the stack are not the same object
     */
    public void ifNotSameObject(LabelInfo label) {
        ifCmp(Type.getType(Object.class), NE, label.label());
    }

    public void visitTryCatchBlock(LabelInfo start, LabelInfo end, LabelInfo handler, String exceptionType) {
        visitTryCatchBlock(start.label(), end.label(), handler.label(), exceptionType);
    }

    /**
     * @return the class itself when it is public, else its nearest public superclass: the type a
     * generated class may name
     */
    static Class<?> accessibleClass(Class<?> type) {
        while (!Modifier.isPublic(type.getModifiers())) {
            type = type.getSuperclass();
        }
        return type;
    }
}
