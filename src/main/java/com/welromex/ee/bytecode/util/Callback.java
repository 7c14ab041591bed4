package com.welromex.ee.bytecode.util;

import net.sf.saxon.expr.parser.Loc;
import net.sf.saxon.trans.XPathException;

/**
 * Static methods that compiled code calls back
 */
public class Callback {

    /**
     * @return the error for an element name whose prefix is xml and namespace not the XML
     * namespace, or the other way round
     */
    public static XPathException makeXmlNamespaceException(String prefix, String uri, boolean isXSLT,
                                                           String systemId, int lineNumber) {
        return new XPathException("The prefix " + prefix + " cannot be bound to the namespace " + uri,
                isXSLT ? "XTDE0835" : "XQDY0096", new Loc(systemId, lineNumber, -1));
    }
}
