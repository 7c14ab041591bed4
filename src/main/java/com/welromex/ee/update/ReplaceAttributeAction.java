package com.welromex.ee.update;

import net.sf.saxon.om.AttributeInfo;
import net.sf.saxon.om.AttributeMap;
import net.sf.saxon.om.MutableNodeInfo;
import net.sf.saxon.om.NodeInfo;

/**
 * A pending replacement of an attribute of an element by other attributes, none for a deletion
 */
public class ReplaceAttributeAction extends PendingUpdateAction {

    private final MutableNodeInfo element;
    private final AttributeMap replacement;
    private final boolean inheritNamespaces;

    public ReplaceAttributeAction(NodeInfo element, NodeInfo target, AttributeMap replacement, boolean inheritNamespaces) {
        super((MutableNodeInfo) target);
        this.element = (MutableNodeInfo) element;
        this.replacement = replacement;
        this.inheritNamespaces = inheritNamespaces;
    }

    /**
     * @return the attributes that take the place of the target
     */
    public AttributeMap getReplacement() {
        return replacement;
    }

    @Override
    public int getPhase() {
        return 2;
    }

    @Override
    public void apply() {
        element.removeAttribute(getTargetNode());
        for (AttributeInfo attribute : replacement) {
            element.addAttribute(attribute.getNodeName(), attribute.getType(), attribute.getValue(),
                    attribute.getProperties(), inheritNamespaces);
        }
    }
}
