/*
 * Applies a where-populated filter to streamed output. Empty items are dropped, and a top-level
 * element or document whose start arrives as events is held back until something populates it.
 * WherePopulatedFeed filters whole items and hands out one WherePopulatedReceiver, built lazily
 * around the result's receiver, for event content. The receiver tracks nesting depth and buffers
 * the top-level start tag with its attributes and namespaces. releaseStartTag writes them once a
 * child, non-empty text, comment, processing instruction or non-empty item appears; an element
 * ending while still pending is dropped whole.
 */
package com.welromex.ee.stream.adjunct;

import com.welromex.ee.stream.feed.Feed;
import com.welromex.ee.stream.feed.ItemFeed;
import com.welromex.ee.stream.watch.WatchManager;

import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.event.ProxyReceiver;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.event.SequenceReceiver;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.ma.arrays.ArrayItem;
import net.sf.saxon.ma.map.MapItem;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NameOfNode;
import net.sf.saxon.om.NamespaceBinding;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.util.AttributeCollectionImpl;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;
import net.sf.saxon.type.Type;
import net.sf.saxon.value.AtomicValue;

public class WherePopulatedAdjunct extends TransmissionAdjunct {

    public WherePopulatedAdjunct() {
    }

    public Feed makeItemFeed(WatchManager watchManager, Feed out, XPathContext context) throws XPathException {
        return new WherePopulatedFeed(out, context);
    }

    private static class WherePopulatedFeed extends ItemFeed {

        /**
         * Created on the first getReceiver call and then reused, so processItem releases the same
         * pending tag the events were buffered in.
         */
        private WherePopulatedReceiver receiver;

        public WherePopulatedFeed(Feed out, XPathContext context) {
            super(out, context);
        }

        public void processItem(Item item) throws XPathException {
            if (!isEmpty(item)) {
                if (receiver != null) {
                    // A non-empty item written to the result populates any held element, so the
                    // element's start tag must go out first.
                    receiver.releaseStartTag();
                }
                getResult().processItem(item);
            }
        }

        /**
         * Element and document nodes count as empty when they have no children, so attributes
         * alone do not count. Other nodes and atomic values are empty when their string value has
         * length zero. Maps and arrays use their own isEmpty, and any other item kind is never
         * empty.
         */
        private boolean isEmpty(Item item) {
            if (item instanceof NodeInfo) {
                switch (((NodeInfo) item).getNodeKind()) {
                    case Type.ELEMENT:
                    case Type.DOCUMENT:
                        return !((NodeInfo) item).hasChildNodes();
                    default:
                        return item.getStringValueCS().length() == 0;
                }
            } else if (item instanceof AtomicValue) {
                return item.getStringValueCS().length() == 0;
            } else if (item instanceof MapItem) {
                return ((MapItem) item).isEmpty();
            } else if (item instanceof ArrayItem) {
                return ((ArrayItem)item).isEmpty();
            } else {
                return false;
            }
        }

        public SequenceReceiver getReceiver() {
            if (receiver == null) {
                receiver = new WherePopulatedReceiver(getResult().getReceiver());
            }
            return receiver;
        }

    }

    private static class WherePopulatedReceiver extends ProxyReceiver {

        /**
         * Depth of open elements and documents; at 0, the next start event is top-level and will
         * be held.
         */
        private int level = 0;
        /**
         * True while the top-level start has been held back and nothing has populated it yet.
         */
        private boolean pendingStartTag = false;
        /**
         * Null when the held start is a document node rather than an element.
         */
        private NodeName pendingElemName;
        private SchemaType pendingSchemaType;
        private Location pendingLocationId;
        private int pendingProperties;
        /**
         * Buffers for the held tag's attributes; like the namespace list, they are created for the
         * first top-level element and cleared for each later one.
         */
        private AttributeCollectionImpl pendingAttributes;
        private List<NamespaceBinding> pendingNamespaces;

        public WherePopulatedReceiver(Receiver next) {
            super(next);
        }

        public void startDocument(int properties) throws XPathException {
            // Only a top-level document start is held; nested ones pass straight through.
            if (level++ == 0) {
                pendingStartTag = true;
                pendingElemName = null;
                pendingProperties = properties;
            } else {
                super.startDocument(properties);
            }
        }

        public void startElement(NodeName elemName, SchemaType typeCode, Location location, int properties) throws XPathException {
            // A new element is a child of any held tag, so the held tag goes out first; this runs
            // before the depth is raised, while the parent is still at depth one.
            releaseStartTag();
            if (level++ == 0) {
                pendingStartTag = true;
                pendingElemName = elemName;
                pendingSchemaType = typeCode;
                // The location is saved because it is used later, when the tag is released.
                pendingLocationId = location.saveLocation();
                pendingProperties = properties;
                if (pendingAttributes == null) {
                    pendingAttributes = new AttributeCollectionImpl(getPipelineConfiguration().getConfiguration());
                } else {
                    pendingAttributes.clear();
                }
                if (pendingNamespaces == null) {
                    pendingNamespaces = new ArrayList<NamespaceBinding>(4);
                } else {
                    pendingNamespaces.clear();
                }
            } else {
                super.startElement(elemName, typeCode, location, properties);
            }
        }

        /**
         * Notify an attribute. Attributes are notified after the startElement event, and before any
         * children. Namespaces and attributes may be intermingled.
         *
         * @param nameCode   The name of the attribute
         * @param typeCode   The type of the attribute, for a schema-aware pipeline
         * @param value      The value of the attribute
         * @param locationId Location information
         * @param properties Other information about the attribute
         * @throws net.sf.saxon.trans.XPathException
         *          if an error occurs
         */
        @Override
        public void attribute(NodeName nameCode, SimpleType typeCode, CharSequence value, Location locationId, int properties) throws XPathException {
            // Attributes of the held top-level element are only buffered; attributes alone never
            // release the tag.
            if (level == 1 && pendingStartTag) {
                pendingAttributes.addAttribute(nameCode, typeCode, value.toString(), locationId, properties);
            } else {
                super.attribute(nameCode, typeCode, value, locationId, properties);
            }

        }

        /**
         * Notify a namespace. The namespaces are notified after the startElement event, and before
         * any children for that element
         *
         * @param namespaceBinding The namespace binding
         * @param properties       any special properties to be used for this namespace binding
         * @throws net.sf.saxon.trans.XPathException
         *          if an error occurs
         */
        public void namespace(NamespaceBinding namespaceBinding, int properties) throws XPathException {
            if (level == 1 && pendingStartTag) {
                pendingNamespaces.add(namespaceBinding);
            } else {
                super.namespace(namespaceBinding, properties);
            }
        }

        /**
         * Indicate that the attributes and namespaces on an element have been sent, and that
         * the children of this element (if any) will now be sent
         *
         * @throws net.sf.saxon.trans.XPathException
         *          if an error occurs
         */

        public void startContent() throws XPathException {
            // startContent for the held tag is swallowed here and sent by releaseStartTag instead,
            // after the buffered namespaces and attributes.
            if (level == 1 && pendingStartTag) {
                // no action
            } else {
                super.startContent();
            }
        }

        /**
         * End of document
         *
         * @throws net.sf.saxon.trans.XPathException
         *          if an error occurs
         */
        public void endDocument() throws XPathException {
            // Back at depth zero with the start still pending, the document was never populated,
            // so its end is dropped just as its start was.
            if (--level == 0) {
                if (pendingStartTag) {
                    // no action
                } else {
                    super.endDocument();
                }
            } else {
                super.endDocument();
            }
            pendingStartTag = false;
        }

        /**
         * Notify the end of an element. The receiver must maintain a stack if it needs to know which element
         * is ending.
         *
         * @throws net.sf.saxon.trans.XPathException
         *          if an error occurs
         */
        public void endElement() throws XPathException {
            // Worked case: <e a='1'/> arrives as startElement, attribute, startContent and
            // endElement. The start is held, the attribute buffered and startContent swallowed; at
            // depth zero the tag is still pending, so nothing is written.
            if (--level == 0) {
                if (pendingStartTag) {
                    // no action
                } else {
                    super.endElement();
                }
            } else {
                super.endElement();
            }
            // Cleared after every end, so no pending state carries past the element that held it.
            pendingStartTag = false;
        }

        public void releaseStartTag() throws XPathException {
            // Acts only at depth one with a pending tag, so calls from nested content and repeat
            // calls after the first do nothing.
            if (level == 1 && pendingStartTag) {
                if (pendingElemName == null) {
                    getUnderlyingReceiver().startDocument(pendingProperties);
                } else {
                    getUnderlyingReceiver().startElement(pendingElemName, pendingSchemaType, pendingLocationId, pendingProperties);
                    // Namespaces go out before attributes, and each is sent with properties 0,
                    // since the properties it arrived with were not kept.
                    for (NamespaceBinding ns : pendingNamespaces) {
                        getUnderlyingReceiver().namespace(ns, 0);
                    }
                    for (int i = 0; i < pendingAttributes.getLength(); i++) {
                        getUnderlyingReceiver().attribute(pendingAttributes.getNodeName(i), pendingAttributes.getTypeAnnotation(i), pendingAttributes.getValue(i),
                                pendingAttributes.getLocation(i), pendingAttributes.getProperties(i));
                    }
                    // This is the only startContent the held element receives, because the earlier
                    // call was swallowed.
                    getUnderlyingReceiver().startContent();
                }
                pendingStartTag = false;
            }
        }

        public void characters(CharSequence chars, Location locationId, int properties) throws XPathException {
            // Empty text inside the tree is dropped without populating anything; text at depth
            // zero is always passed on, and non-empty text releases the held tag first.
            if (level == 0 || chars.length() > 0) {
                releaseStartTag();
                super.characters(chars, locationId, properties);
            }
        }

        public void comment(CharSequence chars, Location locationId, int properties) throws XPathException {
            // A comment is a child, so it populates the element, even when it is empty.
            releaseStartTag();
            super.comment(chars, locationId, properties);
        }

        public void processingInstruction(String target, CharSequence data, Location locationId, int properties) throws XPathException {
            // A processing instruction is a child too, so it releases the held tag.
            releaseStartTag();
            super.processingInstruction(target, data, locationId, properties);
        }

        public void append(Item item, Location locationId, int copyNamespaces) throws XPathException {
            // While the tag is held, appended empty text nodes are dropped, and attribute and
            // namespace nodes join the buffers; any other item releases the tag before being
            // passed on.
            if (level == 1 && pendingStartTag) {
                if (item instanceof NodeInfo) {
                    final NodeInfo node = (NodeInfo) item;
                    if (node.getNodeKind() == Type.TEXT) {
                        if (node.getStringValueCS().length() == 0) {
                            return;
                        }
                    } else if (node.getNodeKind() == Type.ATTRIBUTE) {
                        pendingAttributes.addAttribute(
                                NameOfNode.makeName(node),
                                (SimpleType) node.getSchemaType(),
                                node.getStringValue(),
                                locationId, 0);
                        return;
                    } else if (node.getNodeKind() == Type.NAMESPACE) {
                        // The namespace node's local part is its prefix and its string value is
                        // the namespace URI.
                        pendingNamespaces.add(new NamespaceBinding(node.getLocalPart(), node.getStringValue()));
                        return;
                    }
                }
                releaseStartTag();
            }
            super.append(item, locationId, copyNamespaces);
        }


    }

}
