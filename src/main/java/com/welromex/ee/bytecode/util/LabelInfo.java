package com.welromex.ee.bytecode.util;

import org.objectweb.asm.Label;

/**
 * A named position in the code of a compiled method
 */
public class LabelInfo {

    private final String name;
    private final Label label = new Label();

    public LabelInfo(String name) {
        this.name = name;
    }

    public Label label() {
        return label;
    }

    @Override
    public String toString() {
        return name;
    }
}
