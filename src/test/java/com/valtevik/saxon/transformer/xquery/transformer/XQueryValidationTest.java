/*
 * Builds XQueryTransformer in validation mode and checks what it reports. When the query has
 * problems, construction throws ErrorListException, whose list holds one positioned entry per
 * problem with its severity, system id, line, column and message. A syntax error carries the
 * parser's position, a library module is refused with its own message before compiling, and an
 * initializer class that cannot be loaded is listed as well. A valid query constructs normally and
 * leaves an empty error list.
 */
package com.valtevik.saxon.transformer.xquery.transformer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.List;

import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;

import ro.sync.document.DocumentPositionedInfo;
import ro.sync.exml.editor.xmleditor.ErrorListException;
import ro.sync.exml.editor.xmleditor.transform.advanced.XQuerySaxonHEAdvancedOptions;
import ro.sync.exml.plugin.transform.SaxonEdition;

/**
 * Validating a query: its problems become positioned entries.
 */
class XQueryValidationTest {

  private static final String SYSTEM_ID = "file:/work/q.xq";

  /**
   * Each call expects construction to throw; a query with no problems would make assertThrows fail
   * instead.
   */
  private static List<DocumentPositionedInfo> problems(String query, XQuerySaxonHEAdvancedOptions options) {
    return assertThrows(ErrorListException.class, () -> new XQueryTransformer(
        new StreamSource(new StringReader(query), SYSTEM_ID), null, SaxonEdition.HE, options, true)).getErrorList();
  }

  @Test
  void syntaxErrorGivesOneEntryWithItsPosition() {
    List<DocumentPositionedInfo> problems = problems("let $x := 1\nreturn $x +", null);
    assertEquals(1, problems.size());
    DocumentPositionedInfo problem = problems.get(0);
    assertEquals(3, problem.getSeverity());
    assertEquals(SYSTEM_ID, problem.getSystemID());
    assertEquals(2, problem.getLine());
    assertEquals(12, problem.getColumn());
    assertTrue(problem.getMessage().contains("XPST0003"), problem.getMessage());
  }

  @Test
  void libraryModuleIsRefusedBeforeCompiling() {
    // The unfinished function body would be a syntax error, so getting only the module entry shows
    // the module check runs before compiling.
    List<DocumentPositionedInfo> problems = problems("module namespace m = 'urn:m'; declare function m:f() { 1 +", null);
    assertEquals(1, problems.size());
    // This refusal has severity 0, unlike the 3 of a syntax error.
    assertEquals(0, problems.get(0).getSeverity());
    assertTrue(problems.get(0).getMessage().startsWith("XQuery module validation/execution is not supported"));
  }

  @Test
  void initializerThatCannotBeLoadedIsAWarning() {
    XQuerySaxonHEAdvancedOptions options = new XQuerySaxonHEAdvancedOptions();
    options.setInitializer("com.example.MissingInitializer");
    List<DocumentPositionedInfo> problems = problems("1", options);
    assertEquals(1, problems.size());
    assertEquals(1, problems.get(0).getSeverity());
    assertTrue(problems.get(0).getMessage().startsWith("Unable to instantiate the specified initializer"));
    // The initializer warning is placed on the query's system id even though it comes from the
    // options, not the query text.
    assertEquals(SYSTEM_ID, problems.get(0).getSystemID());
  }

  @Test
  void goodQueryValidatesWithoutProblems() throws Exception {
    // An external variable with no value set causes no problem when the query is only validated.
    XQueryTransformer transformer = new XQueryTransformer(
        new StreamSource(new StringReader("declare variable $p external; $p"), SYSTEM_ID), null, SaxonEdition.EE, null, true);
    assertTrue(transformer.getErrorList().isEmpty());
  }
}
