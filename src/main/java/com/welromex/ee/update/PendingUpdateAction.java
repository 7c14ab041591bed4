package com.welromex.ee.update;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.om.MutableNodeInfo;
import net.sf.saxon.trans.XPathException;

/**
 * A primitive update on a pending update list: it names its target node and is applied when the
 * list is.
 */
public abstract class PendingUpdateAction {

    private final MutableNodeInfo target;
    private Expression originator;

    /**
     * @param target the node that the action changes
     */
    protected PendingUpdateAction(MutableNodeInfo target) {
        this.target = target;
    }

    /**
     * @param originator the expression that made this action, for diagnostics
     */
    public void setOriginator(Expression originator) {
        this.originator = originator;
    }

    public Expression getOriginator() {
        return originator;
    }

    /**
     * @return the node that the action changes
     */
    public MutableNodeInfo getTargetNode() {
        return target;
    }

    /**
     * @return the order in which actions are applied: renames first, then replacements, then deletions
     */
    public abstract int getPhase();

    /**
     * Apply the action
     *
     * @throws XPathException if the update cannot be made
     */
    public abstract void apply() throws XPathException;
}
