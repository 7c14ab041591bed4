// Stand-in for the project's streaming run-time, which this repository does not hold: a streamed document node.
package com.welromex.ee.stream.om;

import net.sf.saxon.type.Type;

public class FleetingDocumentNode extends FleetingParentNode {

  public FleetingDocumentNode(String stringValue) {
    super(Type.DOCUMENT, null, stringValue);
  }
}
