package com.welromex.ee.stream;

/**
 * The posture of an expression: how the nodes it returns relate to the streamed input
 */
public enum Posture {
    GROUNDED,
    CLIMBING,
    STRIDING,
    CRAWLING,
    ROAMING;

    /**
     * @return true if the expression returns the streamed nodes one by one as they pass, as a
     * striding or crawling expression does
     */
    public boolean isIncremental() {
        return this == STRIDING || this == CRAWLING;
    }
}
