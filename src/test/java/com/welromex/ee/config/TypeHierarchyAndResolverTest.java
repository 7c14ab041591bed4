/*
 * Checks how the enterprise type hierarchy relates element, document-node and schema-element
 * tests, and which schema sources the standard schema resolver returns for a namespace. Each test
 * builds its types on the instance's configuration. The resolver test changes that configuration
 * step by step (added schema, multiple-imports property, URI resolver), so each assertion sees
 * every setting made before it.
 */
package com.welromex.ee.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.ee.schema.PreparedSchema;
import com.welromex.ee.validate.SchemaElementTest;

import java.util.Optional;

import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.om.Function;
import net.sf.saxon.om.NamePool;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.pattern.ContentTypeTest;
import net.sf.saxon.pattern.DocumentNodeTest;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.SchemaDeclaration;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.Type;
import net.sf.saxon.z.IntSet;
import net.sf.saxon.z.IntSingletonSet;

import org.junit.jupiter.api.Test;

/**
 * The EE type hierarchy and the schema URI resolver.
 */
class TypeHierarchyAndResolverTest {

  /**
   * JUnit makes a new instance for each test, so schemas added here never reach another test.
   */
  private final EnterpriseConfiguration config = new EnterpriseConfiguration();
  /**
   * The cast holds only because the enterprise configuration hands out the EE hierarchy; the tests
   * call its content-relationship method directly.
   */
  private final TypeHierarchyEE th = (TypeHierarchyEE) config.getTypeHierarchy();

  /**
   * Element test on the given content type, with the nillable flag passed straight through to the
   * test.
   */
  private ContentTypeTest element(SchemaType type, boolean nillable) {
    return new ContentTypeTest(Type.ELEMENT, type, config, nillable);
  }

  /**
   * Compares with both optional name sets empty; taking Object lets callers mix document-node
   * tests with content tests, and the casts fail for anything that is no item type.
   */
  private int relationship(Object t1, Object t2) {
    return th.computeContentRelationship((net.sf.saxon.type.ItemType) t1, (net.sf.saxon.type.ItemType) t2,
        Optional.empty(), Optional.empty());
  }

  /**
   * Only the type matters to these tests: the stub is never nillable and has no function form.
   */
  private static SchemaDeclaration declaration(SchemaType type) {
    return new SchemaDeclaration() {
      public SchemaType getType() { return type; }
      public boolean isNillable() { return false; }
      public Function getComponentAsFunction() { return null; }
    };
  }

  /**
   * Wraps one global element declaration in its own schema so that addSchema can register it on
   * the configuration.
   */
  private static PreparedSchema schema(EnterpriseConfiguration config, String namespace, String element, SchemaType type) {
    PreparedSchema schema = new PreparedSchema(config);
    schema.addComponent(PreparedSchema.ELEMENT_SPACE, new StructuredQName("", namespace, element), declaration(type));
    return schema;
  }

  @Test
  void contentRelationshipsWithTypesNillabilityDocumentsAndDeclarations() {
    // Swapping the same two types changes the expected code from 2 to 1, so the result depends on
    // argument order.
    assertEquals(2, relationship(element(BuiltInAtomicType.INTEGER, false), element(BuiltInAtomicType.DECIMAL, false)));
    assertEquals(1, relationship(element(BuiltInAtomicType.DECIMAL, false), element(BuiltInAtomicType.INTEGER, false)));
    // Nillability alone changes the result too: the nillable test first gives 1, the non-nillable
    // one first gives 2.
    assertEquals(1, relationship(element(BuiltInAtomicType.STRING, true), element(BuiltInAtomicType.STRING, false)));
    assertEquals(2, relationship(element(BuiltInAtomicType.STRING, false), element(BuiltInAtomicType.STRING, true)));
    assertEquals(1, relationship(element(BuiltInAtomicType.DECIMAL, true), element(BuiltInAtomicType.INTEGER, false)));
    // A document-node test wrapping the element test is compared both ways and gives the same 2
    // and 1 pattern.
    DocumentNodeTest document = new DocumentNodeTest(element(BuiltInAtomicType.STRING, false));
    assertEquals(2, relationship(document, element(BuiltInAtomicType.STRING, false)));
    assertEquals(1, relationship(element(BuiltInAtomicType.STRING, false), document));

    SchemaElementTest decimal = new SchemaElementTest(new StructuredQName("", "", "d"), BuiltInAtomicType.DECIMAL, false);
    // The fourth argument limits the second type to elements named e.
    Optional<IntSet> onlyE = Optional.of(new IntSingletonSet(NamePool.getStandardFingerprint("", "e")));
    ContentTypeTest integer = element(BuiltInAtomicType.INTEGER, false);
    assertEquals(1, th.computeContentRelationship(decimal, integer, Optional.empty(), onlyE));
    // Loading a declaration of e with integer content turns the result from 1 to 0, so the
    // relationship reads the declarations the configuration holds.
    config.addSchema(schema(config, "", "e", BuiltInAtomicType.INTEGER));
    assertEquals(0, th.computeContentRelationship(decimal, integer, Optional.empty(), onlyE));
  }

  @Test
  void theSchemaDocumentsANamespaceGets() throws Exception {
    StandardSchemaResolver resolver = new StandardSchemaResolver(config);
    config.addSchema(schema(config, "urn:loaded", "e", BuiltInAtomicType.STRING));
    // With the namespace already loaded the resolver gives no sources; once multiple schema
    // imports are enabled it gives one for the single location.
    assertEquals(0, resolver.resolve("urn:loaded", "file:/s/main.xsd", new String[] {"l.xsd"}).length);
    config.setConfigurationProperty("http://saxon.sf.net/feature/multipleSchemaImports", "true");
    assertEquals(1, resolver.resolve("urn:loaded", "file:/s/main.xsd", new String[] {"l.xsd"}).length);

    // No base URI and no locations are needed for xlink; the source comes back as a SAXSource
    // whose system id ends in w3c/xlink/xlink.xsd.
    Source[] xlink = resolver.resolve("http://www.w3.org/1999/xlink", null, new String[0]);
    assertTrue(((SAXSource) xlink[0]).getInputSource().getSystemId().endsWith("w3c/xlink/xlink.xsd"));

    // The configured resolver answers only a.xsd; for b.xsd it returns null, and the location is
    // then resolved against the base, giving file:/s/b.xsd from file:/s/main.xsd.
    config.setURIResolver((href, base) -> href.equals("a.xsd") ? new StreamSource("urn:configured:a.xsd") : null);
    Source[] sources = resolver.resolve("urn:other", "file:/s/main.xsd", new String[] {"a.xsd", "b.xsd"});
    assertEquals("urn:configured:a.xsd", sources[0].getSystemId());
    assertEquals("file:/s/b.xsd", sources[1].getSystemId());
  }
}
