package com.welromex.xsltextn;

import net.sf.saxon.style.StyleElement;

/**
 * Maps the local names of the extension instructions of one namespace to the classes that
 * implement them
 */
public interface ExtensionElementFactory {

    /**
     * @param localname the local name of an element in the factory's namespace
     * @return the class implementing the instruction, or null if there is none of that name
     */
    Class<? extends StyleElement> getExtensionClass(String localname);
}
