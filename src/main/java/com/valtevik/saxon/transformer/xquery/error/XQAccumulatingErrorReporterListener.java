package com.valtevik.saxon.transformer.xquery.error;

import com.valtevik.saxon.transformer.error.DefaultErrorReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.SourceLocator;
import javax.xml.transform.TransformerException;

import net.sf.saxon.s9api.XmlProcessingError;
import net.sf.saxon.trans.XPathException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.sync.document.DocumentPositionedInfo;

/**
 * Custom error listener used to detect the validation errors and collect them as positioned infos.
 */
public class XQAccumulatingErrorReporterListener implements ErrorListener, DefaultErrorReporter {
  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(XQAccumulatingErrorReporterListener.class.getName());
 /**
   * System ID.
   */
  private final String systemID;
  /**
   * Exception.
   */
  private TransformerException lastEx;
  /**
   * Observed error listener
   */
  private ErrorListener wrappedErrorListener;
  /**
   * The accumulated errors.
   */
  private final List<DocumentPositionedInfo> errorsList = new ArrayList<DocumentPositionedInfo>();
  
  /**
   * Constructor.
   * 
   * @param systemID System ID.
   * @param errorRecoverPolicy error recover policy
   */
  public XQAccumulatingErrorReporterListener(String systemID, String errorRecoverPolicy, boolean validationOnly) {
    // The recover policy and validation flag are accepted but not used.
    this.systemID = systemID;
  }
  
  /**
   * Set the wrapped error listener.
   * 
   * @param wrappedErrorListener Wrapped listener - non-null.
   */
  public void setWrappedErrorListener(ErrorListener wrappedErrorListener) {
    this.wrappedErrorListener = wrappedErrorListener;
  }

  /**
   * Check if the given exception was last processed by the listener.
   * 
   * @param e The given exception.
   * @return <code>true</code> if the exception was the last one processed.
   */
  public boolean wasLastProcessed(TransformerException e) {
    // Identity comparison, so only the same instance counts, not an equal one.
    return lastEx == e;
  }
  
  /**
   * Do special processing of the given exception. 
   * It keeps track of the last processed exception and 
   * registers a correction of the exception location.
   * 
   * @param e The given exception.
   * @return The processed exception.
   */
  private TransformerException process(TransformerException e) {
    // Remember our exception.
    lastEx = e;
    
    logger.atDebug().log(() -> "Processing: " + e);
    // Corrected location
    TransformerException newEx = XQLocatorUtil.correctLocation(e, systemID);
 
    logger.debug("Processed/corrected exception: ()", newEx);
    return newEx;
  }
  
  @Override
  public void warning(TransformerException warn) throws TransformerException {
    TransformerException process = process(warn);
    // Send the exception to the parent. 
    if (wrappedErrorListener != null) {
      // If the wrapped listener throws, the warning is not added to the list.
      wrappedErrorListener.warning(process);
    }

    appendError(process, 1);
  }

  /**
   * Adds the given exception to the error list.
   * 
   * @param process The exception.
   * @param level   The severity (1 warning, 2 error, 3 fatal error).
   */
  private void appendError(TransformerException process, int level) {
    SourceLocator locator = process.getLocator();
    String systemId = null;
    // Without a locator the entry keeps a null system ID and -1 for line and column.
    int lineNumber = -1;
    int columnNumber = -1;
    if (locator != null) {
      systemId = locator.getSystemId();
      lineNumber = locator.getLineNumber();
      columnNumber = locator.getColumnNumber();
    }
    DocumentPositionedInfo documentPositionedInfo = new DocumentPositionedInfo(
        level,
        process.getMessage(),
        systemId,
        lineNumber,
        columnNumber);
    getDPIErrorList().add(documentPositionedInfo);

  }
  
  @Override
  public void error(TransformerException error) throws TransformerException {
    TransformerException process = process(error);
    // Send the exception to the parent. 
    if (wrappedErrorListener != null) {
      wrappedErrorListener.error(process);
    }
    
    appendError(process, 2);

    // Rethrows the original, not the corrected exception, so wasLastProcessed on the caught
    // exception returns true.
    throw error;
  }

  @Override
  public void fatalError(TransformerException fatal) throws TransformerException {
    TransformerException process = process(fatal);
    // Send the exception to the parent. 
    if (wrappedErrorListener != null) {
      wrappedErrorListener.fatalError(process);
    }
    
    appendError(process, 3);

    throw fatal;
  }
  
  @Override
  public List<DocumentPositionedInfo> getDPIErrorList() {
    // Returns the live list; changes made by callers affect later reads.
    return errorsList;
  }

  @Override
  public boolean isSilent() {
    return false;
  }
  
  /**
   * Converts the error and forwards it to the wrapped listener according to its severity.
   */
  @Override
  public Optional<DocumentPositionedInfo> getDPIFrom(XmlProcessingError error) {
    // Only errors that yield positioned info are forwarded. lastEx becomes the converted
    // exception, so wasLastProcessed matches that new instance only. Severities other than 1, 2
    // and 3 are not forwarded. Exceptions from the wrapped listener are dropped, so the info is
    // always returned.
    Optional<DocumentPositionedInfo> dpiFrom = DefaultErrorReporter.super.getDPIFrom(error, systemID);
    if( dpiFrom.isPresent() ) {
      XPathException fromXmlProcessingError = XPathException.fromXmlProcessingError(error);
      lastEx = fromXmlProcessingError;
      if (wrappedErrorListener != null) {
        try {
          int severity = dpiFrom.get().getSeverity();
          if( severity == 3 ) {
            wrappedErrorListener.fatalError(fromXmlProcessingError);
          } else if ( severity == 2 ) {
            wrappedErrorListener.error(fromXmlProcessingError);
          } else if( severity == 1 ) {
            wrappedErrorListener.warning(fromXmlProcessingError);
          }
        } catch (TransformerException e) {
        }
      }
    }
    return dpiFrom;
   }

}
