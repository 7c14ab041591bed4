package com.welromex.ee.extfn;

import com.welromex.ee.extfn.js.IXSLScheduleAction;
import com.welromex.xsltextn.ExtensionElementFactory;

import net.sf.saxon.style.StyleElement;

/**
 * Maps the local names of IXSL extension instructions to the classes that implement them
 */
public class IXSLElementFactory implements ExtensionElementFactory {

    /**
     * localname must not be null. Any name other than these two maps to null, meaning no class is
     * mapped.
     */
    @Override
    public Class<? extends StyleElement> getExtensionClass(String localname) {
        if (localname.equals("schedule-action")) {
            return IXSLScheduleAction.class;
        } else if (localname.equals("set-attribute")) {
            return IXSLSetAttribute.class;
        }
        return null;
    }
}
