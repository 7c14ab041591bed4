/*
 * Forwards each event to the next receiver and changes only the type annotations: element starts
 * go on as xs:untyped and attributes as xs:untypedAtomic, whatever type arrived.
 */
package com.welromex.ee.validate;

import net.sf.saxon.event.ProxyReceiver;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;
import net.sf.saxon.type.Untyped;

/**
 * A validator for validation="skip" or "strip": content is passed on untyped, elements as
 * xs:untyped and attributes as xs:untypedAtomic
 */
public class SkipValidator extends ProxyReceiver {

    public SkipValidator(Receiver next) {
        super(next);
    }

    @Override
    public void startElement(NodeName name, SchemaType type, Location location, int properties) throws XPathException {
        // The incoming type is dropped, so a schema type from upstream never reaches the next
        // receiver.
        super.startElement(name, Untyped.getInstance(), location, properties);
    }

    @Override
    public void attribute(NodeName name, SimpleType type, CharSequence value, Location location, int properties)
            throws XPathException {
        // Only the annotation changes; the name, value, location and properties pass on as given.
        super.attribute(name, BuiltInAtomicType.UNTYPED_ATOMIC, value, location, properties);
    }
}
