package com.welromex.ee.update;

import net.sf.saxon.om.MutableNodeInfo;
import net.sf.saxon.om.NodeInfo;

/**
 * A pending replacement of a node by a sequence of new nodes, none for a deletion in its place
 */
public class ReplaceNodeAction extends PendingUpdateAction {

    private final NodeInfo[] replacement;
    private final boolean inheritNamespaces;

    public ReplaceNodeAction(NodeInfo[] replacement, MutableNodeInfo target, boolean inheritNamespaces) {
        super(target);
        this.replacement = replacement;
        this.inheritNamespaces = inheritNamespaces;
    }

    @Override
    public int getPhase() {
        return 2;
    }

    @Override
    public void apply() {
        getTargetNode().replace(replacement, inheritNamespaces);
    }
}
