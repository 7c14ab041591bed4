package com.welromex.ee.bytecode.util;

/**
 * What compiled code gives, in place of a primitive value, when the expression is an empty sequence
 */
public enum OnEmpty {
    RETURN_NULL,
    RETURN_EMPTY_STRING
}
