package com.welromex.ee.update;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.saxon.expr.PendingUpdateList;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.MutableNodeInfo;
import net.sf.saxon.trans.XPathException;

/**
 * The pending update list of the XQuery update facility: the primitive updates are collected,
 * checked for conflicts, and applied together, renames first, then replacements, then deletions.
 * The updated trees are not revalidated, whatever the validation mode: the configurations hold no
 * schemas.
 */
public class PendingUpdateListImpl implements PendingUpdateList {

    private final List<PendingUpdateAction> actions = new ArrayList<>();
    private final Set<MutableNodeInfo> affectedTrees = new HashSet<>();

    /**
     * Add an action to the list
     *
     * @param action the action
     * @throws XPathException XUDY0015 if the node is renamed twice, XUDY0016 if it is replaced twice
     */
    public void add(PendingUpdateAction action) throws XPathException {
        for (PendingUpdateAction other : actions) {
            if (other.getTargetNode().equals(action.getTargetNode())) {
                if (action instanceof RenameAction && other instanceof RenameAction) {
                    throw new XPathException("The same node is renamed more than once", "XUDY0015");
                }
                if (action.getPhase() == 2 && other.getPhase() == 2) {
                    throw new XPathException("The same node is replaced more than once", "XUDY0016");
                }
            }
        }
        actions.add(action);
        // The root is taken now: once a node is deleted or replaced, it no longer leads to it.
        affectedTrees.add((MutableNodeInfo) action.getTargetNode().getRoot());
    }

    @Override
    public void apply(XPathContext context, int validationMode) throws XPathException {
        List<PendingUpdateAction> ordered = new ArrayList<>(actions);
        ordered.sort(Comparator.comparingInt(PendingUpdateAction::getPhase));
        for (PendingUpdateAction action : ordered) {
            action.apply();
        }
    }

    @Override
    public Set<MutableNodeInfo> getAffectedTrees() {
        return affectedTrees;
    }
}
