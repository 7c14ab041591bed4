// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.s9api;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.ee.trans.StylesheetPackageEE;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.parser.Loc;
import net.sf.saxon.lib.ErrorReporter;
import net.sf.saxon.lib.StrictErrorListener;
import net.sf.saxon.lib.ResourceResolver;
import net.sf.saxon.trans.XPathException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stand-in for the engine's XSLT compiler: the JDK's XSLT processor checks the stylesheet.
 */
public class XsltCompiler {

  private final Configuration config;
  private String targetEdition;

  /**
   * @param config The configuration.
   */
  XsltCompiler(Configuration config) {
    this.config = config;
  }

  /**
   * @param reporter The reporter of compile errors; the stand-in throws its first error instead.
   */
  public void setErrorReporter(ErrorReporter reporter) {
  }

  /**
   * @param edition The edition the stylesheet is compiled for.
   */
  public void setTargetEdition(String edition) {
    this.targetEdition = edition;
  }

  /**
   * The JDK compiles every template at once in any case.
   *
   * @param justInTime <code>true</code> to compile templates when first used.
   */
  public void setJustInTimeCompilation(boolean justInTime) {
  }

  /**
   * @param source The stylesheet; what it includes is read through the configuration's resource resolver.
   * @return The compiled stylesheet.
   * @throws SaxonApiException The first compile error, caused by an XPathException with its location.
   */
  public XsltExecutable compile(Source source) throws SaxonApiException {
    TransformerFactory factory = TransformerFactory.newInstance();
    ResourceResolver resolver = config.getResourceResolver();
    if (resolver != null) {
      factory.setURIResolver(resolver::resolve);
    }
    factory.setErrorListener(new StrictErrorListener());
    Supplier<InputSource> text;
    try {
      text = buffer(source);
    } catch (IOException e) {
      throw new SaxonApiException(e);
    }
    try {
      factory.newTemplates(source);
      // The Enterprise Edition compiles to a package that it can export.
      return new XsltExecutable(targetEdition, config instanceof EnterpriseConfiguration ? new StylesheetPackageEE(config) : null);
    } catch (TransformerConfigurationException e) {
      TransformerException error = e.getCause() instanceof TransformerException ? (TransformerException) e.getCause() : e;
      throw new SaxonApiException(new XPathException(error.getMessage(), null, locate(error, source.getSystemId(), text)));
    }
  }

  /**
   * Reads a stream source's text once, so that it can be read again to find where an error is.
   *
   * @param source The stylesheet.
   * @return A maker of input sources of its text.
   * @throws IOException If its stream cannot be read.
   */
  private static Supplier<InputSource> buffer(Source source) throws IOException {
    StreamSource stream = source instanceof StreamSource ? (StreamSource) source : null;
    if (stream != null && stream.getReader() != null) {
      StringWriter text = new StringWriter();
      stream.getReader().transferTo(text);
      stream.setReader(new StringReader(text.toString()));
      return () -> new InputSource(new StringReader(text.toString()));
    }
    if (stream != null && stream.getInputStream() != null) {
      byte[] bytes = stream.getInputStream().readAllBytes();
      stream.setInputStream(new ByteArrayInputStream(bytes));
      return () -> new InputSource(new ByteArrayInputStream(bytes));
    }
    return () -> new InputSource(source.getSystemId());
  }

  /**
   * The JDK's processor locates the errors of XML parsing only. The line of one of its own errors is
   * read from its message ("…: line 5: …"); for a message that quotes an expression ("Syntax error
   * in '1 +'."), it is the line of the first attribute of the stylesheet that holds the expression.
   *
   * @param error    The error.
   * @param systemId The stylesheet's system ID.
   * @param text     A maker of input sources of the stylesheet's text.
   * @return Where the error is; -1 for what is unknown.
   */
  private static Loc locate(TransformerException error, String systemId, Supplier<InputSource> text) {
    if (error.getLocator() != null) {
      return new Loc(error.getLocator().getSystemId(), error.getLocator().getLineNumber(), error.getLocator().getColumnNumber());
    }
    if (error.getCause() instanceof SAXParseException) {
      SAXParseException cause = (SAXParseException) error.getCause();
      return new Loc(cause.getSystemId() == null ? systemId : cause.getSystemId(), cause.getLineNumber(), cause.getColumnNumber());
    }
    Matcher line = Pattern.compile("(.*): line (\\d+): ").matcher(error.getMessage());
    if (line.lookingAt()) {
      return new Loc(line.group(1), Integer.parseInt(line.group(2)), -1);
    }
    Matcher quoted = Pattern.compile("'(.*)'\\.?$").matcher(error.getMessage());
    int[] found = {-1, -1};
    if (quoted.find()) {
      InputSource input = text.get();
      input.setSystemId(systemId);
      try {
        SAXParserFactory parsers = SAXParserFactory.newInstance();
        parsers.setNamespaceAware(true);
        parsers.newSAXParser().parse(input, new DefaultHandler() {
          private Locator locator;

          @Override
          public void setDocumentLocator(Locator locator) {
            this.locator = locator;
          }

          @Override
          public void startElement(String uri, String localName, String qName, Attributes attributes) {
            for (int i = 0; i < attributes.getLength() && found[0] < 0; i++) {
              if (attributes.getValue(i).equals(quoted.group(1))) {
                found[0] = locator.getLineNumber();
                found[1] = locator.getColumnNumber();
              }
            }
          }
        });
      } catch (ParserConfigurationException | SAXException | IOException e) {
        // The stylesheet cannot be read again: where the error is stays unknown.
      }
    }
    return new Loc(systemId, found[0], found[1]);
  }
}
