// Stand-in for the project's streaming run-time, which this repository does not hold: a streamed element or document node.
package com.welromex.ee.stream.om;

import net.sf.saxon.om.NodeName;

public class FleetingParentNode extends FleetingNode {

  public FleetingParentNode(int kind, NodeName name, String stringValue) {
    super(kind, name, stringValue);
  }
}
