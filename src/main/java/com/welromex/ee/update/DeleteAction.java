/*
 * Deletes its target node when the pending update list applies it; phase 3 runs deletions after
 * renames and replacements.
 */
package com.welromex.ee.update;

import net.sf.saxon.om.MutableNodeInfo;
import net.sf.saxon.om.NodeInfo;

/**
 * A pending delete of a node
 */
public class DeleteAction extends PendingUpdateAction {

    public DeleteAction(NodeInfo target) {
        super((MutableNodeInfo) target);
    }

    @Override
    public int getPhase() {
        return 3;
    }

    @Override
    public void apply() {
        getTargetNode().delete();
    }
}
