/*
 * Checks XsltCompilerUtil: compile errors are reported at their stylesheet line with the given
 * system ID and leave no export file, a configuration file chooses the edition, export stops for
 * the EE and JS targets with an empty file, and the proposed extension is .sef only for JS.
 */
package com.valtevik.saxon.transformer.sef;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.s9api.XmlProcessingError;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Compiling a stylesheet for export.
 */
class XsltCompilerUtilTest {

  /**
   * JUnit makes a fresh temporary directory for each test, so export files from one test never
   * meet another's.
   */
  @TempDir
  Path dir;

  /** Compiles a stylesheet whose lines are given, and gives what is reported. */
  private List<XmlProcessingError> compile(XsltCompilerBuilder builder, File export, String... lines) throws Exception {
    List<XmlProcessingError> reported = new ArrayList<>();
    String stylesheet = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>\n"
        + String.join("\n", lines) + "\n</xsl:stylesheet>";
    assertFalse(XsltCompilerUtil.compile(builder.errorReporter(reported::add).build(),
        new StreamSource(new StringReader(stylesheet), "file:/s/bad.xsl"), export));
    return reported;
  }

  @Test
  void aCompileErrorIsReportedAtItsLineAndNoFileIsWritten() throws Exception {
    File export = dir.resolve("bad.xsef").toFile();
    List<XmlProcessingError> missing = compile(new XsltCompilerBuilder(), export, "", "<xsl:template match='/'>", "",
        "<xsl:value-of/>", "</xsl:template>");
    assertEquals(1, missing.size());
    assertEquals("file:/s/bad.xsl", missing.get(0).getLocation().getSystemId());
    assertEquals(5, missing.get(0).getLocation().getLineNumber());
    assertFalse(export.exists());

    List<XmlProcessingError> syntax = compile(new XsltCompilerBuilder(), export, "<xsl:template match='/'>", "", "", "",
        "", "<xsl:value-of select='1 +'/>", "</xsl:template>");
    assertEquals(7, syntax.get(0).getLocation().getLineNumber());
    List<XmlProcessingError> unclosed = compile(new XsltCompilerBuilder(), export, "<xsl:template match='/'>", "<out>",
        "</xsl:template>");
    assertEquals(4, unclosed.get(0).getLocation().getLineNumber());
    assertEquals("file:/s/bad.xsl", unclosed.get(0).getLocation().getSystemId());
  }

  @Test
  void theConfigurationFileChoosesTheEdition() throws Exception {
    // An EE configuration gets past edition selection and fails only at export, with the package
    // message.
    Path config = Files.writeString(dir.resolve("config.xml"), "<configuration edition='EE'/>");
    File export = dir.resolve("good.xsef").toFile();
    List<XmlProcessingError> reported = compile(new XsltCompilerBuilder().configuration(new StreamSource(config.toFile())),
        export, "<xsl:template match='/'><out/></xsl:template>");
    assertTrue(reported.get(0).getMessage().startsWith("Exporting a package requires a "), reported.get(0).getMessage());
    Files.writeString(config, "<configuration edition='PE'/>");
    // Rewriting the file to PE and building a processor from it with a null first argument gives a
    // PE configuration.
    assertEquals("PE", XsltCompilerUtil.createProcessor(null, new StreamSource(config.toFile()))
        .getUnderlyingConfiguration().getEditionCode());
  }

  @Test
  void exportStopsAtThePackageLicenceCheckLeavingTheFileEmpty() throws Exception {
    String stylesheet = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
        + "<xsl:template match='/'><out/></xsl:template></xsl:stylesheet>";
    // Both targets behave alike: one reported message, compile returns false.
    for (CompileXSLTargets target : new CompileXSLTargets[] {CompileXSLTargets.EE, CompileXSLTargets.JS}) {
      List<XmlProcessingError> reported = new ArrayList<>();
      XsltCompilerBuilder.XsltCompilerWrapper wrapper = new XsltCompilerBuilder().errorReporter(reported::add)
          .target(target).build();
      File export = dir.resolve(target + ".xsef").toFile();
      assertFalse(XsltCompilerUtil.compile(wrapper, new StreamSource(new StringReader(stylesheet), "file:/s/good.xsl"), export));
      assertEquals(1, reported.size());
      assertTrue(reported.get(0).getMessage().startsWith("Exporting a package requires a "), reported.get(0).getMessage());
      // The export file is created before the failure and left with length 0.
      assertEquals(0, export.length());
      assertTrue(export.exists());
    }
  }

  @Test
  void onlyTheJavaScriptTargetGetsSef() {
    assertEquals(".sef", XsltCompilerUtil.getExportFileExtensionProposalBasedOnTarget(CompileXSLTargets.JS));
    assertEquals(".xsef", XsltCompilerUtil.getExportFileExtensionProposalBasedOnTarget(CompileXSLTargets.EE));
    // A null target gets the same proposal as EE.
    assertEquals(".xsef", XsltCompilerUtil.getExportFileExtensionProposalBasedOnTarget(null));
  }
}
