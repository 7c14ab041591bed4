package com.welromex.ee.bytecode.util;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The method being compiled: its labels, its local variables, and the local that holds the
 * dynamic context
 */
public class GeneratedMethodInfo {

    private final Generator generator;
    private final LabelInfo tailCallLabel = new LabelInfo("tailCall");
    private final Deque<Integer> contextVariables = new ArrayDeque<>();

    /**
     * @param generator the method's generator
     * @param contextVariable the local that holds the dynamic context
     */
    public GeneratedMethodInfo(Generator generator, int contextVariable) {
        this.generator = generator;
        contextVariables.push(contextVariable);
    }

    public LabelInfo newLabel(String name) {
        return new LabelInfo(name);
    }

    public void placeLabel(LabelInfo label) {
        generator.mark(label.label());
    }

    public LabelInfo placeNewLabel(String name) {
        LabelInfo label = newLabel(name);
        placeLabel(label);
        return label;
    }

    /**
     * @return the start of the method's body, where a recursive tail call jumps
     */
    public LabelInfo getTailCallLabel() {
        return tailCallLabel;
    }

    public int allocateLocal(Class<?> type) {
        return generator.newLocal(type);
    }

    /**
     * A local is never reused, so releasing it does nothing
     */
    public void releaseLocal(int local) {
    }

    /**
     * Make the code that follows read its dynamic context from this local
     * @param isMajor whether the local holds a major context
     */
    public void pushContextVariableInfo(int local, boolean isMajor) {
        contextVariables.push(local);
    }

    public void popContextVariableInfo() {
        contextVariables.pop();
    }

    int getContextVariable() {
        return contextVariables.peek();
    }
}
