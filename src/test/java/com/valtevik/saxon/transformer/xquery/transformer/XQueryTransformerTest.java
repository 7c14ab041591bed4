/*
 * Runs whole queries through XQueryTransformer. Each test builds the transformer over a query read
 * from a string, with a system id in the temporary directory, then may set parameters, and
 * transforms an XML string, or no source, into a string. System properties stand for the editor's
 * options on result wrapping, output formatting and whitespace stripping, and are cleared after
 * each test. Other tests check the configuration class chosen for each Saxon edition, and that an
 * imported module's location hint goes through the supplied URI resolver.
 */
package com.valtevik.saxon.transformer.xquery.transformer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.config.ProfessionalConfiguration;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.sync.exml.plugin.transform.SaxonEdition;

/**
 * Running queries through the transformer, and the edition and module resolution it is set up
 * with.
 */
class XQueryTransformerTest {

  @TempDir
  Path dir;

  @AfterEach
  void clearOptions() {
    System.clearProperty("xquery.wrap.result");
    System.clearProperty("xquery.format.transformer.output");
    System.clearProperty("xquery.strip.ws");
  }

  /**
   * The main.xq system id gives relative module hints a base; no URI resolver and no advanced
   * options are passed, and only running is asked for.
   */
  private XQueryTransformer transformer(String query, SaxonEdition edition) throws Exception {
    StreamSource source = new StreamSource(new StringReader(query), dir.resolve("main.xq").toUri().toString());
    return new XQueryTransformer(source, null, edition, null, false);
  }

  private String run(XQueryTransformer transformer, String xml) throws Exception {
    StringWriter out = new StringWriter();
    // A null xml passes a null source, for queries that never read the context item.
    transformer.transform(xml == null ? null : new StreamSource(new StringReader(xml)), new StreamResult(out));
    return out.toString();
  }

  @Test
  void runsQueryOverDocumentWithParameter() throws Exception {
    XQueryTransformer transformer = transformer(
        "declare variable $who external; <r>{$who}: {count(//i)}</r>", SaxonEdition.HE);
    transformer.setParameter("who", "me");
    // $who is bound from the string parameter, and the two i elements give the count 2.
    assertEquals("<r>me: 2</r>", run(transformer, "<l><i/><i/></l>"));
  }

  @Test
  void wrapsResultSequenceWhenOptionIsOn() throws Exception {
    System.setProperty("xquery.wrap.result", "true");
    // With wrapping on, each item of the result sequence becomes an item element whose type
    // attribute names its type, all inside one sequence element.
    assertEquals("<sequence><item type=\"xs:integer\">1</item><item type=\"element()\"><a/></item></sequence>",
        run(transformer("1, <a/>", SaxonEdition.HE), null));
  }

  @Test
  void outputPropertiesDeclaredByQueryWinOverOptions() throws Exception {
    System.setProperty("xquery.format.transformer.output", "true");
    XQueryTransformer declared = transformer(
        "declare option output:method 'text'; declare option output:indent 'no'; 'a', 'b'", SaxonEdition.HE);
    // The query's own serialization options set method text and indent no, although the formatting
    // option would turn indenting on.
    assertEquals("text", declared.getOutputProperty("method"));
    assertEquals("no", declared.getOutputProperty("indent"));
    // In text output the two strings are separated by one space.
    assertEquals("a b", run(declared, null));
    // With no declarations in the query, the formatting option turns indent on.
    assertEquals("yes", transformer("1", SaxonEdition.HE).getOutputProperty("indent"));
  }

  @Test
  void strippingAllWhitespaceDropsTheWhitespaceTextNodes() throws Exception {
    System.setProperty("xquery.strip.ws", "saxon.strip.ws.all");
    // The input has three whitespace text nodes around b and c; once they are stripped only the
    // two elements remain, so the count is 2.
    assertEquals("2", run(transformer("count(/a/node())", SaxonEdition.HE), "<a> <b/> <c/> </a>"));
  }

  @Test
  void editionChoosesConfigurationWithoutLicence() throws Exception {
    // The PE and EE editions each get their own configuration class even with no licence
    // installed.
    assertInstanceOf(ProfessionalConfiguration.class, transformer("1", SaxonEdition.PE).getConfiguration());
    XQueryTransformer ee = transformer(".", SaxonEdition.EE);
    assertInstanceOf(EnterpriseConfiguration.class, ee.getConfiguration());
    // The configuration reports feature 4 as unlicensed, yet the query "." still runs; whitespace
    // is removed before comparing because the output may be indented.
    assertFalse(ee.getConfiguration().isLicensedFeature(4));
    assertEquals("<r>2</r>", run(ee, "<r>2</r>").replaceAll("\\s", ""));
  }

  @Test
  void importsLibraryModuleByRelativeHintThroughUriResolver() throws Exception {
    Files.createDirectories(dir.resolve("lib"));
    Files.writeString(dir.resolve("lib/u.xqm"), "module namespace u = 'urn:u'; declare function u:twice($s) { $s || $s };");
    List<String> asked = new ArrayList<>();
    StreamSource source = new StreamSource(new StringReader("import module namespace u = 'urn:u' at 'lib/u.xqm'; u:twice('ab')"),
        dir.resolve("main.xq").toUri().toString());
    // The resolver records each href it is asked for and opens it itself; new URL(href) accepts
    // only an absolute URL, so the href has to arrive already resolved.
    XQueryTransformer transformer = new XQueryTransformer(source, (href, base) -> {
      asked.add(href);
      try {
        return new StreamSource(new URL(href).openStream(), href);
      } catch (IOException e) {
        throw new TransformerException(e);
      }
    }, SaxonEdition.HE, null, false);
    assertEquals("abab", run(transformer, null));
    // Hrefs are compared as paths with duplicates removed, so the module may be asked for more
    // than once and under any file: URI spelling, but it must be lib/u.xqm next to main.xq.
    assertEquals(List.of(dir.resolve("lib/u.xqm")), asked.stream().map(uri -> Path.of(URI.create(uri))).distinct().toList());
  }
}
