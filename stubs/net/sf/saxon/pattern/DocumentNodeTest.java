// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.pattern;

import net.sf.saxon.om.AxisInfo;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.tree.iter.AxisIterator;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.Type;
import net.sf.saxon.type.TypeHierarchy;
import net.sf.saxon.type.Untyped;

/**
 * Stand-in for the engine's test document-node(element(...)): a document whose one element matches a test.
 */
public class DocumentNodeTest extends NodeTest {

  private final NodeTest elementTest;

  /**
   * @param elementTest The test of the document's element.
   */
  public DocumentNodeTest(NodeTest elementTest) {
    this.elementTest = elementTest;
  }

  /**
   * @return The test of the document's element.
   */
  public NodeTest getElementTest() {
    return elementTest;
  }

  @Override
  public int getPrimitiveType() {
    return Type.DOCUMENT;
  }

  @Override
  public SchemaType getContentType() {
    return Untyped.getInstance();
  }

  @Override
  public boolean isNillable() {
    return false;
  }

  @Override
  public boolean matches(Item item, TypeHierarchy th) {
    if (!(item instanceof NodeInfo) || ((NodeInfo) item).getNodeKind() != Type.DOCUMENT) {
      return false;
    }
    int elements = 0;
    boolean matched = false;
    AxisIterator children = ((NodeInfo) item).iterateAxis(AxisInfo.CHILD);
    for (NodeInfo child; (child = children.next()) != null;) {
      if (child.getNodeKind() == Type.ELEMENT) {
        elements++;
        matched = elementTest.matches(child, th);
      }
    }
    return elements == 1 && matched;
  }

  @Override
  public String toExportString() {
    return "document-node(" + elementTest.toExportString() + ")";
  }
}
