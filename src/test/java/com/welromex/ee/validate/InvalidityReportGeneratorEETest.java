/*
 * Checks that the EE invalidity report generator turns reported failures into a report document in
 * the validation namespace. That document is either returned from endReporting, when the generator
 * is built on a receiver, or sent to a destination, which is then closed. render flattens the
 * built tiny tree into a string, so one assertion compares element order, attributes and text.
 */
package com.welromex.ee.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welromex.config.EnterpriseConfiguration;

import java.time.OffsetDateTime;

import net.sf.saxon.Configuration;
import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.lib.Invalidity;
import net.sf.saxon.om.AttributeInfo;
import net.sf.saxon.om.NamespaceBinding;
import net.sf.saxon.s9api.Destination;
import net.sf.saxon.tree.tiny.TinyBuilder;
import net.sf.saxon.tree.tiny.TinyDocumentImpl;
import net.sf.saxon.tree.tiny.TinyTree;
import net.sf.saxon.type.Type;
import net.sf.saxon.value.EmptySequence;

import org.junit.jupiter.api.Test;

/**
 * Validation report.
 */
class InvalidityReportGeneratorEETest {

  /**
   * render asserts that every element of the report is in this namespace.
   */
  private static final String NS = "http://saxon.sf.net/ns/validation";

  /**
   * @return A failure with the given parts; null, -1 or "" for none.
   */
  private static Invalidity failure(int line, int column, String path, String contextPath, String systemId,
      String constraint, String reference, String message) {
    // The schema part is fixed at -1, and the other parts come from the arguments, so a test can
    // leave any of them out.
    return new Invalidity() {
      public int getLineNumber() { return line; }
      public int getColumnNumber() { return column; }
      public String getPath() { return path; }
      public String getSystemId() { return systemId; }
      public int getSchemaPart() { return -1; }
      public String getConstraintName() { return constraint; }
      public String getConstraintReference() { return reference; }
      public String getContextPath() { return contextPath; }
      public String getMessage() { return message; }
    };
  }

  /**
   * @return The elements of the tree, each as name, attributes and text, with the namespaces declared.
   */
  private static String render(TinyTree tree) {
    StringBuilder out = new StringBuilder();
    // Nodes are visited by number in document order, and end tags are not written, so only order
    // shows, not nesting.
    for (int nr = 0; nr < tree.getNumberOfNodes(); nr++) {
      if (tree.getNodeKind(nr) == Type.ELEMENT) {
        assertEquals(NS, tree.getNodeName(nr).getURI());
        out.append('<').append(tree.getNodeName(nr).getLocalPart());
        for (NamespaceBinding ns : tree.getNamespaceBindings(nr)) {
          out.append(" xmlns=").append(ns.getURI());
        }
        for (AttributeInfo att : tree.getAttributes(nr)) {
          out.append(' ').append(att.getNodeName().getLocalPart()).append('=').append(att.getValue());
        }
        out.append('>');
      } else if (tree.getNodeKind(nr) == Type.TEXT) {
        out.append(tree.getStringValue(nr));
      }
    }
    return out.toString();
  }

  private static void report(InvalidityReportGeneratorEE generator) throws Exception {
    // The first failure repeats the document's system id and has every part set; the second has
    // only a different system id and a message.
    generator.startReporting("doc.xml");
    generator.reportInvalidity(failure(3, 7, "/doc/item[2]", "/doc", "doc.xml", "cvc-x", "cvc-x.1", "Bad value"));
    generator.reportInvalidity(failure(-1, -1, null, null, "other.xml", null, null, "Missing"));
  }

  @Test
  void invaliditiesAreWrittenAsAReportDocument() throws Exception {
    Configuration config = new EnterpriseConfiguration();
    InvalidityReportGeneratorEE generator = new InvalidityReportGeneratorEE(config,
        new TinyBuilder(new PipelineConfiguration(config)));
    report(generator);
    String report = render(((TinyDocumentImpl) generator.endReporting()).getTree());

    // The first error has no system-id, since it matches the root's, and it shows the constraint
    // reference, not the constraint name. The second drops line, column and path, which are -1 or
    // null, but keeps its own system id.
    String start = "<validation-report xmlns=" + NS + " system-id=doc.xml>"
        + "<error line=3 column=7 path=/doc/item[2] constraint=cvc-x.1 context-path=/doc>Bad value"
        + "<error system-id=other.xml>Missing"
        + "<meta-data><validator name=EngineStandIn-EE version=1.0><results errors=2 warnings=0>"
        + "<schema xsd-version=1.0><run at=";
    assertEquals(start, report.substring(0, start.length()));
    // The run element comes last and has no text, so the timestamp is everything after start
    // except the final '>'.
    String runAt = report.substring(start.length(), report.length() - 1);
    assertTrue(runAt.matches("-?\\d{4,}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d(\\.\\d+)?(Z|[+-]\\d\\d:\\d\\d)"), runAt);
    OffsetDateTime at = OffsetDateTime.parse(runAt);
    // Being within a minute of now shows the time is taken when the report is written.
    assertTrue(Math.abs(at.toEpochSecond() - OffsetDateTime.now().toEpochSecond()) < 60);
  }

  @Test
  void aDestinationGetsTheReportAndIsClosed() throws Exception {
    Configuration config = new EnterpriseConfiguration();
    TinyBuilder builder = new TinyBuilder(new PipelineConfiguration(config));
    boolean[] closed = {false};
    InvalidityReportGeneratorEE generator = new InvalidityReportGeneratorEE(config, new Destination() {
      public Receiver getReceiver(Configuration c) { return builder; }
      public void close() { closed[0] = true; }
    });
    report(generator);
    // These are set after the failures but before endReporting, and they still appear on the
    // schema element.
    generator.setSchemaName("s.xsd");
    generator.setXsdVersion("1.1");
    // With a destination, endReporting returns the empty sequence and closes it, while the report
    // goes to the builder that the destination handed out.
    assertSame(EmptySequence.getInstance(), generator.endReporting());
    assertTrue(closed[0]);
    String report = render(((TinyDocumentImpl) builder.getCurrentRoot()).getTree());
    assertTrue(report.contains("<error system-id=other.xml>Missing"), report);
    assertTrue(report.contains("<schema file=s.xsd xsd-version=1.1>"), report);
  }

  @Test
  void noSystemIdLeavesItOffTheRootAndKeepsItOnEachError() throws Exception {
    Configuration config = new EnterpriseConfiguration();
    InvalidityReportGeneratorEE generator = new InvalidityReportGeneratorEE(config,
        new TinyBuilder(new PipelineConfiguration(config)));
    generator.startReporting(null);
    generator.startReporting(null);
    generator.reportInvalidity(failure(1, 0, null, null, "doc.xml", null, null, "Bad"));
    String report = render(((TinyDocumentImpl) generator.endReporting()).getTree());
    // Column 0 is written although -1 is dropped, and the error keeps doc.xml because the root has
    // no system id to match.
    assertTrue(report.startsWith("<validation-report xmlns=" + NS + "><error line=1 column=0 system-id=doc.xml>Bad<meta-data>"), report);
  }
}
