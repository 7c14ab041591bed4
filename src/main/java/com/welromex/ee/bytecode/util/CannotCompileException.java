package com.welromex.ee.bytecode.util;

/**
 * Thrown when an expression cannot be compiled to bytecode
 */
public class CannotCompileException extends Exception {

    public CannotCompileException(String message) {
        super(message);
    }
}
