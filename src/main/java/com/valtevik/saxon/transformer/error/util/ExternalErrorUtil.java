package com.valtevik.saxon.transformer.error.util;

import java.io.StringWriter;

import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.Logger;
import net.sf.saxon.trace.ContextStackFrame;
import net.sf.saxon.trace.ContextStackIterator;
import net.sf.saxon.trans.XPathException;

/**
 * Helper methods to extract errors from external resources.
 *
 */
public final class ExternalErrorUtil {
  
  /**
   * Private constructor to avoid instantiating this utility class.
   */
  private ExternalErrorUtil() {
    throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
  }
  
  /**
   * Extract stack trace from a TransformerException instance.
   * 
   * @param exception
   * @return stackTrace in String format.
   */
  public static String extractStackTrace(TransformerException exception) {
    StringWriter sw = new StringWriter();
    // Only an XPathException with a context yields frames; anything else returns an empty string,
    // which callers test to fall back to the Java stack.
    if(exception instanceof XPathException) {
      XPathContext context = ((XPathException)exception).getXPathContext();
      if (context != null) {
        ContextStackIterator iterator = new ContextStackIterator(context);
        while (iterator.hasNext()) {
          ContextStackFrame frame = iterator.next();
          // Each frame prints through this logger, which appends every line to sw and ignores the
          // severity.
          frame.print(new Logger() {

            @Override
            public void println(String message, int severity) {
              sw.write(message + "\n");
            }

            @Override
            public StreamResult asStreamResult() {
              return new StreamResult(sw);
            }
          });
        }
      }
    }
    return sw.toString();
  }
  
  /**
   * Extract stack trace from a Throwable instance
   * @param e
   * 
   * @return stackTrace as a StringBuilder.
   */
  public static StringBuilder extractStackTraceFromThrowable(Throwable e) {
    StringBuilder stackTrace = new StringBuilder();
    StackTraceElement[] stackTraceElement = e.getStackTrace();
    for (StackTraceElement st : stackTraceElement) {
      stackTrace.append(st).append('\n');
    }
    // The header is added only when there are elements, so an empty stack gives an empty builder.
    if (stackTrace.length() > 0) {
      stackTrace.insert(0, "\nStack Trace:\n");
    }

    return stackTrace;
  }
}
