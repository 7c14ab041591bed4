package com.welromex.ee.stream.adjunct;

/**
 * Handler for streaming a SubscriptExpression (the bracket notation "E1[E2]")
 */

public class SubscriptExpressionAdjunct extends StreamingAdjunct {

    /**
     * Construct adjunct helper for streaming subscript expressions
     */

    public SubscriptExpressionAdjunct() {
    }

}
