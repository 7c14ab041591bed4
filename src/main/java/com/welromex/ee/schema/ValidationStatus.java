package com.welromex.ee.schema;

/**
 * How far a schema component has been checked: not yet, being checked (so a reference back to
 * it during the check is not followed again), found valid, or found invalid.
 */
public enum ValidationStatus {
    UNVALIDATED,
    VALIDATING,
    VALIDATED,
    INVALID
}
