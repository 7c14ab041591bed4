// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.pattern;

import java.util.Optional;

import net.sf.saxon.om.Item;
import net.sf.saxon.om.NamePool;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.TypeHierarchy;
import net.sf.saxon.z.IntSet;
import net.sf.saxon.z.IntSingletonSet;

/**
 * Stand-in for the engine's test of the kind and name of a node.
 */
public class NameTest extends NodeTest {

  private final int kind;
  private final String uri;
  private final String localName;

  /**
   * @param kind      The kind of node.
   * @param uri       The namespace of the name, "" for none.
   * @param localName The local part.
   * @param pool      The name pool.
   */
  public NameTest(int kind, String uri, String localName, NamePool pool) {
    this.kind = kind;
    this.uri = uri;
    this.localName = localName;
  }

  /**
   * @return The namespace of the name.
   */
  public String getNamespaceURI() {
    return uri;
  }

  /**
   * @return The local part of the name.
   */
  public String getLocalPart() {
    return localName;
  }

  @Override
  public int getPrimitiveType() {
    return kind;
  }

  @Override
  public SchemaType getContentType() {
    return NodeKindTest.ELEMENT.getPrimitiveType() == kind ? NodeKindTest.ELEMENT.getContentType()
        : NodeKindTest.ATTRIBUTE.getContentType();
  }

  @Override
  public boolean isNillable() {
    return false;
  }

  @Override
  public Optional<IntSet> getRequiredNodeNames() {
    return Optional.of(new IntSingletonSet(NamePool.getStandardFingerprint(uri, localName)));
  }

  @Override
  public boolean matches(Item item, TypeHierarchy th) {
    return item instanceof NodeInfo && ((NodeInfo) item).getNodeKind() == kind
        && ((NodeInfo) item).getLocalPart().equals(localName)
        && ((NodeInfo) item).getNamespaceUri().toString().equals(uri);
  }

  @Override
  public StructuredQName getMatchingNodeName() {
    return new StructuredQName("", uri, localName);
  }

  @Override
  public String toExportString() {
    return (kind == NodeKindTest.ATTRIBUTE.getPrimitiveType() ? "attribute" : "element") + "(Q{" + uri + "}" + localName + ")";
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof NameTest && ((NameTest) obj).kind == kind && ((NameTest) obj).uri.equals(uri)
        && ((NameTest) obj).localName.equals(localName);
  }

  @Override
  public int hashCode() {
    return localName.hashCode() ^ kind;
  }
}
