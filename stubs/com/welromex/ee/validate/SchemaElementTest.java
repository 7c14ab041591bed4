// Stand-in for the project's validator, which this repository does not hold: the test schema-element(name).
package com.welromex.ee.validate;

import java.util.Optional;

import net.sf.saxon.om.Item;
import net.sf.saxon.om.NamePool;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.Type;
import net.sf.saxon.type.TypeHierarchy;
import net.sf.saxon.z.IntSet;
import net.sf.saxon.z.IntSingletonSet;

/**
 * Stand-in for the test schema-element(name): elements of the declaration's name, its type and
 * nillability; the stand-in has no substitution groups.
 */
public class SchemaElementTest extends NodeTest {

  private final StructuredQName name;
  private final SchemaType type;
  private final boolean nillable;

  /**
   * @param name     The name of the global element declaration.
   * @param type     Its type.
   * @param nillable <code>true</code> if it is nillable.
   */
  public SchemaElementTest(StructuredQName name, SchemaType type, boolean nillable) {
    this.name = name;
    this.type = type;
    this.nillable = nillable;
  }

  private int fingerprint() {
    return NamePool.getStandardFingerprint(name.getURI(), name.getLocalPart());
  }

  @Override
  public int getPrimitiveType() {
    return Type.ELEMENT;
  }

  @Override
  public SchemaType getContentType() {
    return type;
  }

  @Override
  public boolean isNillable() {
    return nillable;
  }

  /**
   * @param fingerprint The name of an element.
   * @return <code>true</code> if an element of that name that this test matches may be nil.
   */
  public boolean isNillable(int fingerprint) {
    return fingerprint == fingerprint() && nillable;
  }

  @Override
  public Optional<IntSet> getRequiredNodeNames() {
    return Optional.of(new IntSingletonSet(fingerprint()));
  }

  @Override
  public boolean matches(Item item, TypeHierarchy th) {
    return item instanceof NodeInfo && ((NodeInfo) item).getNodeKind() == Type.ELEMENT
        && ((NodeInfo) item).getLocalPart().equals(name.getLocalPart())
        && ((NodeInfo) item).getNamespaceUri().toString().equals(name.getURI());
  }

  @Override
  public String toExportString() {
    return "schema-element(" + name.getEQName() + ")";
  }
}
