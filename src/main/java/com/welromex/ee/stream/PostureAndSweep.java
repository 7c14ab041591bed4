/*
 * Pairs a posture with a sweep as an immutable value. Equality and hash code rest on both fields,
 * so two instances built from the same pair are equal and can serve as map keys; the constants
 * name three common pairs.
 */
package com.welromex.ee.stream;

import java.util.Objects;

/**
 * The streamability of an expression: its posture and its sweep
 */
public class PostureAndSweep {

    public static final PostureAndSweep GROUNDED_AND_MOTIONLESS = new PostureAndSweep(Posture.GROUNDED, Sweep.MOTIONLESS);
    public static final PostureAndSweep CLIMBING_AND_MOTIONLESS = new PostureAndSweep(Posture.CLIMBING, Sweep.MOTIONLESS);
    public static final PostureAndSweep ROAMING_AND_FREE_RANGING = new PostureAndSweep(Posture.ROAMING, Sweep.FREE_RANGING);

    private final Posture posture;
    private final Sweep sweep;

    public PostureAndSweep(Posture posture, Sweep sweep) {
        this.posture = posture;
        this.sweep = sweep;
    }

    public Posture getPosture() {
        return posture;
    }

    public Sweep getSweep() {
        return sweep;
    }

    @Override
    public boolean equals(Object other) {
        // Enum values are compared with ==, which is exact for enums; a null or foreign argument
        // fails the instanceof test and gives false.
        return other instanceof PostureAndSweep && ((PostureAndSweep) other).posture == posture
                && ((PostureAndSweep) other).sweep == sweep;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal pairs hash alike.
        return Objects.hash(posture, sweep);
    }

    @Override
    public String toString() {
        // Gives, for example, "GROUNDED/MOTIONLESS".
        return posture + "/" + sweep;
    }
}
