// Stand-in for the project's streaming run-time, which this repository does not hold: a streamed node, seen only as it passes.
package com.welromex.ee.stream.om;

import java.util.Collections;
import java.util.Iterator;

import net.sf.saxon.om.NamespaceResolver;
import net.sf.saxon.om.NamespaceUri;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.om.TreeInfo;
import net.sf.saxon.tree.iter.AxisIterator;
import net.sf.saxon.type.SchemaType;

/**
 * A node of a streamed document: its kind, name and string value are known; its neighbours are
 * gone.
 */
public class FleetingNode implements NodeInfo {

  private final int kind;
  private final NodeName name;
  private final String stringValue;

  public FleetingNode(int kind, NodeName name, String stringValue) {
    this.kind = kind;
    this.name = name;
    this.stringValue = stringValue;
  }

  @Override
  public int getNodeKind() {
    return kind;
  }

  @Override
  public NodeInfo getParent() {
    return null;
  }

  @Override
  public NodeInfo getRoot() {
    return this;
  }

  @Override
  public TreeInfo getTreeInfo() {
    return () -> this;
  }

  @Override
  public String getPrefix() {
    return name == null ? "" : name.getPrefix();
  }

  @Override
  public NamespaceUri getNamespaceUri() {
    return name == null ? NamespaceUri.NULL : name.getNamespaceUri();
  }

  @Override
  public String getLocalPart() {
    return name == null ? "" : name.getLocalPart();
  }

  @Override
  public SchemaType getSchemaType() {
    return null;
  }

  @Override
  public NamespaceResolver getAllNamespaces() {
    return (prefix, useDefault) -> null;
  }

  @Override
  public AxisIterator iterateAxis(int axis) {
    Iterator<NodeInfo> none = Collections.emptyIterator();
    return () -> none.hasNext() ? none.next() : null;
  }

  @Override
  public String getStringValue() {
    return stringValue;
  }
}
