package com.welromex.ee.stream;

/**
 * The sweep of an expression: how far it reads into the streamed input, from the narrowest to the
 * widest
 */
public enum Sweep {
    MOTIONLESS,
    CONSUMING,
    FREE_RANGING;

    /**
     * @return the wider of the two sweeps
     */
    public static Sweep wider(Sweep a, Sweep b) {
        return a.compareTo(b) >= 0 ? a : b;
    }
}
