// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.event;

import net.sf.saxon.expr.parser.Loc;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.AxisInfo;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NameOfNode;
import net.sf.saxon.om.NamespaceBinding;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.AxisIterator;
import net.sf.saxon.type.SimpleType;
import net.sf.saxon.type.Type;

/**
 * Stand-in for the engine's receiver that writes the items appended to it as the events of a
 * tree: a node is copied, with the namespaces its names use, and an atomic value becomes text.
 */
public class TreeReceiver extends ProxyReceiver {

  /**
   * @param nextReceiver The next receiver.
   */
  public TreeReceiver(Receiver nextReceiver) {
    super(nextReceiver);
  }

  @Override
  public void append(Item item, Location location, int copyNamespaces) throws XPathException {
    if (item instanceof NodeInfo) {
      copy((NodeInfo) item);
    } else {
      characters(item.getStringValue(), location, 0);
    }
  }

  private void copy(NodeInfo node) throws XPathException {
    switch (node.getNodeKind()) {
      case Type.DOCUMENT:
        copyChildren(node);
        break;
      case Type.ELEMENT:
        startElement(NameOfNode.makeName(node), node.getSchemaType(), Loc.NONE, 0);
        if (!node.getPrefix().isEmpty() || !node.getNamespaceUri().isEmpty()) {
          namespace(new NamespaceBinding(node.getPrefix(), node.getNamespaceUri().toString()), 0);
        }
        AxisIterator attributes = node.iterateAxis(AxisInfo.ATTRIBUTE);
        for (NodeInfo attribute; (attribute = attributes.next()) != null;) {
          copy(attribute);
        }
        startContent();
        copyChildren(node);
        endElement();
        break;
      case Type.ATTRIBUTE:
        attribute(NameOfNode.makeName(node), (SimpleType) node.getSchemaType(), node.getStringValue(), Loc.NONE, 0);
        break;
      case Type.COMMENT:
        comment(node.getStringValue(), Loc.NONE, 0);
        break;
      case Type.PROCESSING_INSTRUCTION:
        processingInstruction(node.getLocalPart(), node.getStringValue(), Loc.NONE, 0);
        break;
      default:
        characters(node.getStringValue(), Loc.NONE, 0);
    }
  }

  private void copyChildren(NodeInfo node) throws XPathException {
    AxisIterator children = node.iterateAxis(AxisInfo.CHILD);
    for (NodeInfo child; (child = children.next()) != null;) {
      copy(child);
    }
  }
}
