/*
 * Pattern adjunct for boolean-expression patterns; it adds no behaviour of its own.
 */
package com.welromex.ee.pattern;

import net.sf.saxon.pattern.Pattern;

public class BooleanExpressionPatternADJ extends PatternADJ {

    public BooleanExpressionPatternADJ(Pattern p) {
        super(p);
    }
}
