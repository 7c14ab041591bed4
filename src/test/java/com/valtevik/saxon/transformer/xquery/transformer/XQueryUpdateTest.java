/*
 * Runs an XQuery Update on the EE edition with update and backup enabled. The query deletes a node
 * from a document read with doc() and another from the input document. The document read through
 * doc() and the resolver is written back to its file, with its former content saved beside it
 * under a .bak suffix. The transformer's error listener collects a message about that write and a
 * second entry saying the change to the input document was dropped.
 */
package com.valtevik.saxon.transformer.xquery.transformer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valtevik.saxon.transformer.xquery.error.XQAccumulatingErrorReporterListener;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.sync.document.DocumentPositionedInfo;
import ro.sync.exml.editor.xmleditor.transform.advanced.XQuerySaxonEEAdvancedOptions;
import ro.sync.exml.plugin.transform.SaxonEdition;

/**
 * Running an XQuery Update: documents read with doc() are written back.
 */
class XQueryUpdateTest {

  @TempDir
  Path dir;

  @Test
  void changedDocumentIsWrittenBackWithBackupAndReported() throws Exception {
    Path doc = Files.writeString(dir.resolve("d.xml"), "<d><e/><f/></d>");
    XQuerySaxonEEAdvancedOptions options = new XQuerySaxonEEAdvancedOptions();
    options.setEnableXQueryUpdate(true);
    options.setEnableBackup(true);
    // The query's base is q.xq in the temporary directory, so doc('d.xml') names the file written
    // above.
    XQueryTransformer transformer = new XQueryTransformer(new StreamSource(new StringReader(
        "delete node doc('d.xml')/d/e, delete node /c/x"), dir.resolve("q.xq").toUri().toString()),
        // As the editor's resolver does, the document comes back as a stream with its file: URI.
        (href, base) -> {
          try {
            // The href is resolved against the base the resolver receives, which gives the file's
            // absolute URI as the system id.
            URI uri = URI.create(base).resolve(href);
            return new StreamSource(uri.toURL().openStream(), uri.toString());
          } catch (IOException e) {
            throw new TransformerException(e);
          }
        }, SaxonEdition.EE, options, false);
    // The serialized output of the update query is ignored; only the files and the reported
    // entries are checked.
    transformer.transform(new StreamSource(new StringReader("<c><x/></c>")), new StreamResult(new StringWriter()));

    assertEquals("<d><f/></d>", Files.readString(doc));
    assertEquals("<d><e/><f/></d>", Files.readString(dir.resolve("d.xml.bak")));
    // The transformer's error listener is the accumulating one, and its list holds the reported
    // entries in the order they were reported.
    List<DocumentPositionedInfo> reported = ((XQAccumulatingErrorReporterListener) transformer.getErrorListener()).getDPIErrorList();
    assertEquals(2, reported.size());
    assertEquals("File " + doc.toUri() + " was modified by the XQuery Update statement", reported.get(0).getMessage());
    // The second entry has severity 1 and explains why the deletion in the input document was not
    // saved.
    assertEquals(1, reported.get(1).getSeverity());
    assertEquals(true, reported.get(1).getMessage().endsWith("Updated document discarded because it was not read using doc()"));
  }
}
