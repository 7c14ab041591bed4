package com.welromex.xsltextn.pedigree;

/**
 * A map or array that knows where it was obtained from.
 */
public interface PedigreeValue {

    /**
     * @return the container and the key or index the value was found under
     */
    Pedigree getPedigree();
}
