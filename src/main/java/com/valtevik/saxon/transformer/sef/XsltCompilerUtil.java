package com.valtevik.saxon.transformer.sef;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.xml.transform.Source;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.Configuration;
import net.sf.saxon.lib.ErrorReporter;
import net.sf.saxon.lib.ResourceResolverWrappingURIResolver;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XsltCompiler;
import net.sf.saxon.s9api.XsltExecutable;
import net.sf.saxon.trans.UncheckedXPathException;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.trans.XmlProcessingException;

/**
 * Compile xslt utility
 */
public final class XsltCompilerUtil {
  
  /**
   * Throws rather than just being private, so reflective instantiation fails too.
   */
  private XsltCompilerUtil() {
    throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
  }

  /**
   * Configure and create a Processor based on the given input parameters.
   * 
   * @param uriResolver              The URI resolver.
   * @param saxonConfigurationIS     The Saxon configuration file.
   * @return The instance of the processor
   * @throws XPathException If the configuration file cannot be read.
   */
  public static Processor createProcessor(
    URIResolver uriResolver,
    StreamSource saxonConfigurationIS
    ) throws XPathException {
    
    Processor processor = null;
    if (saxonConfigurationIS != null) {
      // A given configuration file decides the edition and features; without one a
      // licensed-edition processor with default settings is used.
      processor = new Processor(Configuration.readConfiguration(saxonConfigurationIS));
    } else {
      // Use the licensed edition
      processor = new Processor(true);
    }

    // set the URI resolver
    if (uriResolver != null) {
      // Installed after the processor is built, so the resolver applies whichever way the
      // configuration was obtained.
      processor.getUnderlyingConfiguration().setResourceResolver(new ResourceResolverWrappingURIResolver(uriResolver));
    }
    return processor;
  }


  /**
   * Creates a compiler.
   * 
   * @param processor           The processor to use for creating the compiler object.
   * @param errorReporter       The error reporter .
   * @param saxonEditionTarget  The target edition as specified in the configuration options or detected from the processor.
   * 
   * @return A XSLT compiler.
   */
  public static XsltCompiler createCompiler(
      Processor processor,
      ErrorReporter errorReporter, 
      String saxonEditionTarget
  ) {
    XsltCompiler compiler = processor.newXsltCompiler();

    compiler.setErrorReporter(errorReporter);
    compiler.setTargetEdition(saxonEditionTarget);
    // Templates are compiled eagerly, so compile errors surface here and the full stylesheet is
    // available to export.
    compiler.setJustInTimeCompilation(false);
    return compiler;
  }
  
  /**
   * Compile XSLT and write to the given file
   * @param compilerWrapper A wrapper for the XSLT compiler. 
   * @param styleSource     The style source.
   * @param exportOutputFile The XSLT compile output file.
   * 
   * @return TRUE if compilation was successful, FALSE if compilation errors were encountered
   * @throws IOException If an I/O issue occurs
   */
  public static boolean compile(XsltCompilerBuilder.XsltCompilerWrapper compilerWrapper, Source styleSource, File exportOutputFile) throws IOException {
    boolean success = true;
    try {
      // Compile a stylesheet to an XsltExecutable.
      // The XsltExecutable holds an executable stylesheet that can be used to perform transformations.
      XsltExecutable sheet = compilerWrapper.getCompiler().compile(styleSource);
      
      // Runs only after compilation succeeded, so a failed compile never creates the output file.
      // A failed creation gets a message with the absolute path.
      ensureFileExists(exportOutputFile);
      try (OutputStream fileOutputStream = Files.newOutputStream(exportOutputFile.toPath())) {
        sheet.export(fileOutputStream);
      }
    } catch (SaxonApiException sae) {
      // Compile errors go to the wrapper's reporter and the method returns false. An IOException
      // cause is rethrown. Any other cause, or none, just yields false.
      success = false;
      Throwable cause = sae.getCause();
      if (cause instanceof XPathException) {
        compilerWrapper.getErrorReporter().report(new XmlProcessingException((XPathException) cause));
      } else if (cause instanceof UncheckedXPathException) {
        XPathException xPathException = ((UncheckedXPathException) cause).getXPathException();
        compilerWrapper.getErrorReporter().report(new XmlProcessingException(xPathException));
      } else if (cause instanceof IOException) {
        throw (IOException)cause;
      }
    }
    return success;
  }
  
  /**
   * Creates the file if it does not exist.
   * @param exportOutputFile The file. 
   * 
   * @throws IOException If it failed to create the file.
   */
  private static void ensureFileExists(File exportOutputFile) throws IOException { 
    if (!exportOutputFile.exists()) {
      if (!exportOutputFile.createNewFile()) {
        throw new IOException("Unable to create output file: " + exportOutputFile.getAbsolutePath());
      }
    }
  }
  
  /**
   * Get an export file extension based on the target argument.
   * @param target The target argument.
   * 
   * @return A proposed export file extension: '.sef' or '.xsef'.
   */
  public static String getExportFileExtensionProposalBasedOnTarget(CompileXSLTargets target) {
    // Only the JS target gets ".sef"; every other value, null included, gets ".xsef".
    return CompileXSLTargets.JS == target ? ".sef" : ".xsef";
  }
}
