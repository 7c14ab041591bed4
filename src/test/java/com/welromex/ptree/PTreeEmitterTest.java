/*
 * Checks that PTreeEmitter gathers the parse events it receives and writes them only when closed,
 * as a binary tree that the tests read back with a DataInputStream. The helpers build an emitter
 * over a ByteArrayOutputStream and send one fixed small document in the event order the emitter
 * expects. The tests cover the exact byte layout, closing with no document, which configurations
 * work, and how a failing stream is reported.
 */
package com.welromex.ptree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.config.ProfessionalConfiguration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.stream.StreamResult;

import net.sf.saxon.Configuration;
import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.om.FingerprintedQName;
import net.sf.saxon.trans.XPathException;

import org.junit.jupiter.api.Test;

/**
 * PTree output.
 */
class PTreeEmitterTest {

  /**
   * Each call makes a new pipeline over the given configuration, so emitters share no state beyond
   * the stream passed in.
   */
  private static PTreeEmitter emitter(Configuration config, OutputStream out) throws XPathException {
    PTreeEmitter emitter = new PTreeEmitter(new PipelineConfiguration(config));
    emitter.setStreamResult(new StreamResult(out));
    return emitter;
  }

  /** Sends the events of <code>&lt;doc a="1">&lt;p>hi&lt;/p>&lt;!--c-->&lt;/doc></code>. */
  private static void sendDocument(PTreeEmitter emitter) throws XPathException {
    // The order matters: attributes follow startElement and come before startContent, and each
    // endElement closes the most recent open element.
    emitter.open();
    emitter.startDocument(0);
    emitter.startElement(new FingerprintedQName("", "", "doc"), null, null, 0);
    emitter.attribute(new FingerprintedQName("", "", "a"), null, "1", null, 0);
    emitter.startContent();
    emitter.startElement(new FingerprintedQName("", "", "p"), null, null, 0);
    emitter.startContent();
    emitter.characters("hi", null, 0);
    emitter.endElement();
    emitter.comment("c", null, 0);
    emitter.endElement();
    emitter.endDocument();
  }

  /**
   * Strings are length-prefixed: an int count, then that many bytes decoded as UTF-8.
   */
  private static String string(DataInputStream in) throws IOException {
    return new String(in.readNBytes(in.readInt()), StandardCharsets.UTF_8);
  }

  @Test
  void theCollectedTreeIsWrittenOnClose() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PTreeEmitter emitter = emitter(new ProfessionalConfiguration(), out);
    sendDocument(emitter);
    // Nothing reaches the stream while events arrive; the whole tree is held until close.
    assertEquals(0, out.size());
    emitter.close();

    DataInputStream in = new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
    // Each name is read as three strings whose concatenation is its local name, because the other
    // parts were sent empty. The int after each kind byte follows the nesting depth of the sent
    // events: document 0, doc 1, p 2, "hi" 3, comment 2.
    assertEquals(5, in.readInt());
    assertEquals(9, in.readByte());
    assertEquals(0, in.readInt());
    assertEquals(1, in.readByte());
    assertEquals(1, in.readInt());
    assertEquals("doc", string(in) + string(in) + string(in));
    assertEquals(0, in.readInt());
    assertEquals(1, in.readInt());
    assertEquals("a=1", string(in) + string(in) + string(in) + "=" + string(in));
    assertEquals(1, in.readByte());
    assertEquals(2, in.readInt());
    assertEquals("p", string(in) + string(in) + string(in));
    assertEquals(0, in.readInt());
    assertEquals(0, in.readInt());
    assertEquals(3, in.readByte());
    assertEquals(3, in.readInt());
    assertEquals("hi", string(in));
    assertEquals(8, in.readByte());
    assertEquals(2, in.readInt());
    assertEquals("c", string(in));
    // A read of -1 proves close wrote exactly these bytes and nothing after them.
    assertEquals(-1, in.read());
  }

  @Test
  void closeWritesNothingWithoutADocumentAndNeedsAProfessionalConfiguration() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // With no events, close writes nothing, even with a plain Configuration.
    emitter(new Configuration(), out).close();
    assertEquals(0, out.size());

    PTreeEmitter ee = emitter(new EnterpriseConfiguration(), out);
    sendDocument(ee);
    ee.close();
    assertEquals(true, out.size() > 0);

    PTreeEmitter base = emitter(new Configuration(), new ByteArrayOutputStream());
    sendDocument(base);
    // A plain Configuration fails only once there is a tree to write, so the cast happens at
    // close.
    assertThrows(ClassCastException.class, base::close);
  }

  @Test
  void aFailingStreamGivesAnXPathException() throws Exception {
    PTreeEmitter emitter = emitter(new ProfessionalConfiguration(), new OutputStream() {
      @Override
      public void write(int b) throws IOException {
        // Every write fails, so the first byte written at close throws.
        throw new IOException("disk full");
      }
    });
    sendDocument(emitter);
    XPathException e = assertThrows(XPathException.class, emitter::close);
    // The IOException is kept as the cause of the XPathException.
    assertEquals("disk full", e.getCause().getMessage());
  }
}
