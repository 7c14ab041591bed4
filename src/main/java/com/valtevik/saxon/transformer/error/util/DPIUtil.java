package com.valtevik.saxon.transformer.error.util;

import java.util.Optional;

import javax.xml.transform.TransformerException;

import net.sf.saxon.expr.parser.XPathParser;
import net.sf.saxon.s9api.Location;
import net.sf.saxon.s9api.XmlProcessingError;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.trans.XmlProcessingException;
import net.sf.saxon.tree.AttributeLocation;

import ro.sync.basic.util.URLUtil;
import ro.sync.document.DetailedExceptionInfo;
import ro.sync.document.DocumentPositionedInfo;

/**
 * DocumentPositionedInfo utility class.
 */
public final class DPIUtil {

  /**
   * Private Constructor to avoid instantiating this utility class.
   */
  private DPIUtil() {
    throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
  }

  /**
   * Creates a {@link DocumentPositionedInfo} instance from a {@link TransformerException} 
   * and {@link XPathException}.
   * 
   * @param exception A {@link TransformerException} instance
   * @param xe A XPathException instance
   * @param severity The severity of the new DPI.
   * @param recoverSilent <code>true</code> to skip the stack trace.
   * @return The newly created {@link DocumentPositionedInfo} instance.
   */
  public static Optional<DocumentPositionedInfo> createFromTransformerException(
      TransformerException exception, XPathException xe, int severity, boolean recoverSilent) {
    String stackTrace = "";
    if(!recoverSilent) {
      stackTrace = ExternalErrorUtil.extractStackTrace(exception);
    }
    // The position comes from the XPathException locator, while the message comes from the outer
    // exception.
    return extractDPIFromLocation(xe.getLocator(), severity, exception.getMessage(), stackTrace);
  }
  
  /**
   * Extract the DPI from a Location instance.
   * 
   * @param location
   * @param severity The severity of the new DPI.
   * @param exceptionMessage Exception message.
   * @param stackTrace Stack trace which is put to the description of the error.
   * 
   * @return The newly created {@link DocumentPositionedInfo} instance.
   */
  private static Optional<DocumentPositionedInfo> extractDPIFromLocation(Location location, int severity, 
      String exceptionMessage, String stackTrace) {
    DocumentPositionedInfo dpi = null;
    // The header is added only when there is a trace, so an empty trace leaves the message
    // unchanged.
    if (stackTrace.length() > 0) {
      stackTrace = "\nStack Trace:\n" + stackTrace;
    }
    // Only attribute and nested XPath locations produce a DPI; any other location type gives an
    // empty Optional.
    if (location instanceof AttributeLocation) {
      AttributeLocation attrLocator = (AttributeLocation) location;
      dpi = new DocumentPositionedInfo(severity, exceptionMessage + stackTrace,
          attrLocator.getSystemId() != null ? attrLocator.getSystemId() : "",
              attrLocator.getLineNumber(), attrLocator.getColumnNumber());
    } else if (location instanceof XPathParser.NestedLocation) {
      XPathParser.NestedLocation nestedLoc = (XPathParser.NestedLocation) location;
      Location outerLoc = nestedLoc.getContainingLocation();
      // No DPI is built without a containing location.
      if (outerLoc != null) {
        int line = nestedLoc.getLocalLineNumber();
        int column = nestedLoc.getColumnNumber();
        // The column is shifted by one only when the local line is unknown; for example line -1,
        // column 4 becomes column 5.
        if (column >= 0 && line < 0) {
          column++;
        }
        // An outer line above 1 replaces the local line; for example outer 12 and local 3 give 12,
        // while outer 1 keeps 3.
        if (outerLoc.getLineNumber() > 1) {
          line = outerLoc.getLineNumber();
        }
        String systemID = "";
        if (outerLoc.getSystemId() != null) {
          systemID = outerLoc.getSystemId();
        }

        dpi = new DocumentPositionedInfo(severity, exceptionMessage + stackTrace, systemID, line, column);
      }
    }

    return Optional.ofNullable(dpi);
  }
  
  /**
   * Creates a {@link DocumentPositionedInfo} instance from a {@link XmlProcessingError}.
   * 
   * @param error A {@link XmlProcessingError} instance.
   * @param recoverSilent <code>true</code> to skip the stack trace and detailed info.
   * @param systemId The systemID of the new DPI.
   * 
   * @return The newly created {@link DocumentPositionedInfo} instance wrapped in an Optional instance.
   */
  public static Optional<DocumentPositionedInfo> createFromProcessingError(
      XmlProcessingError error, boolean recoverSilent, String systemId) {
    DocumentPositionedInfo documentPositionedInfo = null;
    // Errors already reported give an empty Optional; the marking below makes a second call on the
    // same error return empty.
    if (!error.isAlreadyReported()) {
      // Severity codes: 3 for errors, 1 for warnings.
      int severity = 3;
      if (error.isWarning()) {
        severity = 1;
      }
      String exceptionMessage = error.getMessage();
      StringBuilder stackTrace = new StringBuilder();
      if (error instanceof XmlProcessingException) {
        XPathException xPathException = ((XmlProcessingException) error).getXPathException();
        if (xPathException != null) {
          exceptionMessage = xPathException.getMessage();
          if(!recoverSilent) {
            String extractedStackTrace = ExternalErrorUtil.extractStackTrace(xPathException);
            // With no XPath context frames the Java stack is used instead; that text already
            // carries its own header.
            if (extractedStackTrace.isEmpty()) {
              extractedStackTrace = ExternalErrorUtil.extractStackTraceFromThrowable(xPathException).toString();
            }
            stackTrace.append(extractedStackTrace);
          }
        }
      } else {
        Throwable cause = error.getCause();
        if (cause != null) {
          if (cause.getMessage() != null && !cause.getMessage().isEmpty()) {
            exceptionMessage = cause.getMessage();
          }
          if(!recoverSilent) {
            stackTrace.append(ExternalErrorUtil.extractStackTraceFromThrowable(cause));
          }
        }
      }
      Location location = error.getLocation();
      int lineNumber = -1;
      int columnNumber = -1;
      if (location != null) {
        // The systemId argument is only a fallback: a location replaces it, even with a null id.
        // Line and column stay -1 without a location.
        systemId = location.getSystemId();
        lineNumber = location.getLineNumber();
        columnNumber = location.getColumnNumber();
      }

      error.setAlreadyReported(true);
      // The DPI message never holds the stack trace; the trace goes only into the detailed info
      // below.
      documentPositionedInfo = new DocumentPositionedInfo(severity, exceptionMessage, 
          systemId, lineNumber, columnNumber);
      if(!recoverSilent) {
        DetailedExceptionInfo detailedExceptionInfo = new DetailedExceptionInfo(
            exceptionMessage + stackTrace.toString(), URLUtil.convertToURL(systemId), exceptionMessage);
        documentPositionedInfo.setDetailedExceptionInfo(detailedExceptionInfo);
      }
    }
    return Optional.ofNullable(documentPositionedInfo);
  }
}
