// Stand-in for the project's validator, which this repository does not hold: the test schema-attribute(name).
package com.welromex.ee.validate;

import com.welromex.ee.schema.AttributeDecl;

import java.util.Optional;

import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.type.MissingComponentException;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.Type;
import net.sf.saxon.type.TypeHierarchy;
import net.sf.saxon.z.IntSet;
import net.sf.saxon.z.IntSingletonSet;

/**
 * Stand-in for the test schema-attribute(name): attributes of the declaration's name.
 */
public class SchemaAttributeTest extends NodeTest {

  private final AttributeDecl declaration;
  private final SchemaType type;

  /**
   * @param declaration A global attribute declaration.
   * @throws MissingComponentException If its type is not in the schema.
   */
  public SchemaAttributeTest(AttributeDecl declaration) throws MissingComponentException {
    this.declaration = declaration;
    this.type = declaration.getType();
  }

  @Override
  public int getPrimitiveType() {
    return Type.ATTRIBUTE;
  }

  @Override
  public SchemaType getContentType() {
    return type;
  }

  @Override
  public boolean isNillable() {
    return false;
  }

  @Override
  public Optional<IntSet> getRequiredNodeNames() {
    return Optional.of(new IntSingletonSet(declaration.getFingerprint()));
  }

  @Override
  public boolean matches(Item item, TypeHierarchy th) {
    return item instanceof NodeInfo && ((NodeInfo) item).getNodeKind() == Type.ATTRIBUTE
        && ((NodeInfo) item).getLocalPart().equals(declaration.getName())
        && ((NodeInfo) item).getNamespaceUri().toString().equals(declaration.getTargetNamespace());
  }

  @Override
  public String toExportString() {
    return "schema-attribute(" + declaration.getComponentName().getEQName() + ")";
  }
}
