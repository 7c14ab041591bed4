package com.welromex.ee.update;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.saxon.expr.PendingUpdateList;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.AttributeInfo;
import net.sf.saxon.om.AxisInfo;
import net.sf.saxon.om.MutableNodeInfo;
import net.sf.saxon.om.NameOfNode;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.tree.iter.AxisIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.Type;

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
        checkAttributeNames();
        List<PendingUpdateAction> ordered = new ArrayList<>(actions);
        ordered.sort(Comparator.comparingInt(PendingUpdateAction::getPhase));
        for (PendingUpdateAction action : ordered) {
            action.apply();
        }
    }

    /**
     * @throws XPathException XUDY0021 if applying the list would leave an element with two
     *                        attributes of one name
     */
    private void checkAttributeNames() throws XPathException {
        Set<NodeInfo> changed = new HashSet<>();
        Map<NodeInfo, List<NodeName>> added = new HashMap<>();
        for (PendingUpdateAction action : actions) {
            NodeInfo target = action.getTargetNode();
            if (target.getNodeKind() == Type.ATTRIBUTE) {
                changed.add(target);
                List<NodeName> names = added.computeIfAbsent(target.getParent(), element -> new ArrayList<>());
                if (action instanceof RenameAction) {
                    names.add(((RenameAction) action).getNewName());
                } else if (action instanceof ReplaceAttributeAction) {
                    for (AttributeInfo attribute : ((ReplaceAttributeAction) action).getReplacement()) {
                        names.add(attribute.getNodeName());
                    }
                }
            }
        }
        for (Map.Entry<NodeInfo, List<NodeName>> element : added.entrySet()) {
            List<NodeName> names = new ArrayList<>(element.getValue());
            AxisIterator attributes = element.getKey().iterateAxis(AxisInfo.ATTRIBUTE);
            for (NodeInfo attribute; (attribute = attributes.next()) != null;) {
                if (!changed.contains(attribute)) {
                    names.add(NameOfNode.makeName(attribute));
                }
            }
            Set<String> seen = new HashSet<>();
            for (NodeName name : names) {
                if (!seen.add("Q{" + name.getNamespaceUri() + "}" + name.getLocalPart())) {
                    throw new XPathException("The updates would leave two attributes named " + name.getLocalPart()
                            + " on one element", "XUDY0021");
                }
            }
        }
    }

    @Override
    public Set<MutableNodeInfo> getAffectedTrees() {
        return affectedTrees;
    }
}
