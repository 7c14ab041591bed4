package com.welromex.ee.update;

import net.sf.saxon.om.MutableNodeInfo;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.NodeName;

/**
 * A pending rename of an element, attribute or processing instruction
 */
public class RenameAction extends PendingUpdateAction {

    private final NodeName newName;
    private final boolean inheritNamespaces;

    public RenameAction(NodeInfo target, NodeName newName, boolean inheritNamespaces) {
        super((MutableNodeInfo) target);
        this.newName = newName;
        this.inheritNamespaces = inheritNamespaces;
    }

    /**
     * @return the new name of the node
     */
    public NodeName getNewName() {
        return newName;
    }

    @Override
    public int getPhase() {
        return 1;
    }

    @Override
    public void apply() {
        getTargetNode().rename(newName, inheritNamespaces);
    }
}
