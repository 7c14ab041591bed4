package com.valtevik.saxon.transformer.sef;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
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

  @TempDir
  Path dir;

  @Test
  void compileErrorIsReportedAndNoFileIsWritten() throws Exception {
    List<XmlProcessingError> reported = new ArrayList<>();
    XsltCompilerBuilder.XsltCompilerWrapper wrapper = new XsltCompilerBuilder().errorReporter(reported::add).build();
    File export = dir.resolve("bad.xsef").toFile();
    String stylesheet = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
        + "<xsl:template match='/'><xsl:value-of select='1 +'/></xsl:template></xsl:stylesheet>";
    assertFalse(XsltCompilerUtil.compile(wrapper, new StreamSource(new StringReader(stylesheet), "file:/s/bad.xsl"), export));
    assertEquals(1, reported.size());
    assertEquals("file:/s/bad.xsl", reported.get(0).getLocation().getSystemId());
    assertFalse(export.exists());
  }

  @Test
  void exportStopsAtThePackageLicenceCheckLeavingTheFileEmpty() throws Exception {
    String stylesheet = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
        + "<xsl:template match='/'><out/></xsl:template></xsl:stylesheet>";
    for (CompileXSLTargets target : new CompileXSLTargets[] {CompileXSLTargets.EE, CompileXSLTargets.JS}) {
      List<XmlProcessingError> reported = new ArrayList<>();
      XsltCompilerBuilder.XsltCompilerWrapper wrapper = new XsltCompilerBuilder().errorReporter(reported::add)
          .target(target).build();
      File export = dir.resolve(target + ".xsef").toFile();
      assertFalse(XsltCompilerUtil.compile(wrapper, new StreamSource(new StringReader(stylesheet), "file:/s/good.xsl"), export));
      assertEquals(1, reported.size());
      assertEquals("Exporting a package requires a Saxon-EE license", reported.get(0).getMessage());
      assertEquals(0, export.length());
      assertTrue(export.exists());
    }
  }

  @Test
  void onlyTheJavaScriptTargetGetsSef() {
    assertEquals(".sef", XsltCompilerUtil.getExportFileExtensionProposalBasedOnTarget(CompileXSLTargets.JS));
    assertEquals(".xsef", XsltCompilerUtil.getExportFileExtensionProposalBasedOnTarget(CompileXSLTargets.EE));
    assertEquals(".xsef", XsltCompilerUtil.getExportFileExtensionProposalBasedOnTarget(null));
  }
}
