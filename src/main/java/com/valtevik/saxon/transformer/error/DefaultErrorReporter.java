package com.valtevik.saxon.transformer.error;

import com.valtevik.saxon.transformer.error.util.DPIUtil;

import java.util.List;
import java.util.Optional;

import net.sf.saxon.lib.ErrorReporter;
import net.sf.saxon.s9api.XmlProcessingError;

import ro.sync.document.DocumentPositionedInfo;

/**
 * Error reporter that turns each error the processor reports into a positioned info and collects
 * it in a list.
 */
public interface DefaultErrorReporter extends ErrorReporter {

  /**
   * @return The collected positioned infos.
   */
  List<DocumentPositionedInfo> getDPIErrorList();

  /**
   * @return <code>true</code> to leave stack traces and details out of the positioned infos.
   */
  boolean isSilent();

  /**
   * Converts an error.
   * 
   * @param error The error.
   * @return The positioned info, or empty when the error was already reported.
   */
  Optional<DocumentPositionedInfo> getDPIFrom(XmlProcessingError error);

  /**
   * Converts an error, with the given system ID for an error that has no location.
   * 
   * @param error    The error.
   * @param systemID The system ID.
   * @return The positioned info, or empty when the error was already reported.
   */
  default Optional<DocumentPositionedInfo> getDPIFrom(XmlProcessingError error, String systemID) {
    return DPIUtil.createFromProcessingError(error, isSilent(), systemID);
  }

  /**
   * Adds the positioned info of the error to the list.
   */
  @Override
  default void report(XmlProcessingError error) {
    getDPIFrom(error).ifPresent(getDPIErrorList()::add);
  }
}
