package com.valtevik.saxon.transformer.example;

import com.valtevik.saxon.transformer.xquery.transformer.XQueryTransformer;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.SourceLocator;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import ro.sync.document.DocumentPositionedInfo;
import ro.sync.exml.editor.xmleditor.ErrorListException;
import ro.sync.exml.plugin.transform.SaxonEdition;

/**
 * Runs an XQuery the way the editor does, with the editor's options read from system properties:
 * <code>RunXQuery query.xq [input.xml] [--edition HE|PE|EE] [--validate] [name=value ...]</code>.
 */
public final class RunXQuery {

  private RunXQuery() {
  }

  /**
   * @param args The query, then the input, the edition, validation only and parameters.
   */
  public static void main(String[] args) {
    String query = null;
    String input = null;
    SaxonEdition edition = SaxonEdition.HE;
    boolean validationOnly = false;
    Map<String, String> parameters = new LinkedHashMap<>();
    for (int i = 0; i < args.length; i++) {
      if ("--edition".equals(args[i])) {
        edition = SaxonEdition.valueOf(args[++i]);
      } else if ("--validate".equals(args[i])) {
        validationOnly = true;
      } else if (args[i].contains("=")) {
        parameters.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
      } else if (query == null) {
        query = args[i];
      } else {
        input = args[i];
      }
    }
    if (query == null) {
      System.err.println("Usage: RunXQuery query.xq [input.xml] [--edition HE|PE|EE] [--validate] [name=value ...]");
      System.exit(2);
    }
    // The editor's resolver opens the URI it is given, a relative one against the base.
    URIResolver uriResolver = (href, base) -> {
      try {
        URL url = new URL(base == null || base.isEmpty() ? null : new URL(base), href);
        return new StreamSource(url.openStream(), url.toString());
      } catch (IOException e) {
        throw new TransformerException(e);
      }
    };
    try {
      XQueryTransformer transformer = new XQueryTransformer(
          new StreamSource(new File(query).toURI().toString()), uriResolver, edition, null, validationOnly);
      if (validationOnly) {
        return;
      }
      // The editor shows what the transformer reports while it runs.
      transformer.setErrorListener(new ErrorListener() {
        @Override
        public void warning(TransformerException exception) {
          print(1, exception);
        }

        @Override
        public void error(TransformerException exception) {
          print(2, exception);
        }

        @Override
        public void fatalError(TransformerException exception) {
          print(3, exception);
        }
      });
      parameters.forEach(transformer::setParameter);
      transformer.transform(input == null ? null : new StreamSource(new File(input).toURI().toString()),
          new StreamResult(System.out));
      System.out.println();
    } catch (ErrorListException e) {
      for (DocumentPositionedInfo dpi : e.getErrorList()) {
        System.err.println(dpi.getSeverity() + " " + dpi.getSystemID() + ":" + dpi.getLine() + ":" + dpi.getColumn()
            + " " + dpi.getMessage());
      }
      System.exit(1);
    } catch (TransformerException e) {
      System.err.println(e.getMessageAndLocation());
      System.exit(1);
    }
  }

  /**
   * Prints a problem reported while the query runs, as the entries of a failed compile are printed.
   *
   * @param severity  1 warning, 2 error, 3 fatal error.
   * @param exception The problem.
   */
  private static void print(int severity, TransformerException exception) {
    SourceLocator locator = exception.getLocator();
    System.err.println(severity + " " + (locator == null ? null + ":-1:-1"
        : locator.getSystemId() + ":" + locator.getLineNumber() + ":" + locator.getColumnNumber())
        + " " + exception.getMessage());
  }
}
