// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.trace;

import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import net.sf.saxon.Configuration;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.event.StreamWriterToReceiver;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.UncheckedXPathException;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's writer of exported packages and expressions: XML written to a stream
 * by the JDK's stream writer, or as events to a receiver, all elements in the default namespace,
 * with options such as the "target" edition.
 */
public class ExpressionPresenter {

  private final XMLStreamWriter writer;
  private final Map<String, String> options;
  private String defaultNamespace = "";
  private int depth;
  private String childRole;

  /**
   * @param config   The configuration.
   * @param receiver Where the events of the elements go.
   */
  public ExpressionPresenter(Configuration config, Receiver receiver) {
    this.writer = new StreamWriterToReceiver(receiver);
    this.options = Collections.emptyMap();
  }

  /**
   * @param out     Where the package is written; nothing is written before the first element.
   * @param options The options.
   * @throws XPathException If no writer can be had.
   */
  public ExpressionPresenter(OutputStream out, Map<String, String> options) throws XPathException {
    try {
      this.writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
    } catch (XMLStreamException e) {
      throw new XPathException(e);
    }
    this.options = options;
  }

  /**
   * @param name The name of an option.
   * @return Its value, or <code>null</code>.
   */
  public String getOption(String name) {
    return options.get(name);
  }

  /**
   * @param uri The namespace of the elements.
   */
  public void setDefaultNamespace(String uri) {
    this.defaultNamespace = uri;
    run(() -> writer.setDefaultNamespace(uri));
  }

  /**
   * @param role The role of the next element written, an attribute of it.
   */
  public void setChildRole(String role) {
    this.childRole = role;
  }

  /**
   * @param name The local name of an element.
   * @return The depth of the new element.
   */
  public int startElement(String name) {
    run(() -> {
      if (depth == 0) {
        writer.writeStartDocument();
      }
      writer.writeStartElement(defaultNamespace, name);
      if (depth == 0) {
        writer.writeDefaultNamespace(defaultNamespace);
      }
    });
    emitAttribute("role", childRole);
    childRole = null;
    return ++depth;
  }

  /**
   * @param name       The local name of an element.
   * @param expression The expression it is written for: the stand-in writes no location of it.
   * @return The depth of the new element.
   */
  public int startElement(String name, Expression expression) {
    return startElement(name);
  }

  /**
   * @param name The local name of an element that belongs to the one being written.
   * @return The depth of the new element.
   */
  public int startSubsidiaryElement(String name) {
    return startElement(name);
  }

  /**
   * @return The depth of the element ended.
   */
  public int endSubsidiaryElement() {
    return endElement();
  }

  /**
   * @param prefix A prefix the element declares.
   * @param uri    Its namespace.
   */
  public void namespace(String prefix, String uri) {
    run(() -> writer.writeNamespace(prefix, uri));
  }

  /**
   * @param name  The name of an attribute.
   * @param value Its value; none is written for <code>null</code>.
   */
  public void emitAttribute(String name, String value) {
    if (value != null) {
      run(() -> writer.writeAttribute(name, value));
    }
  }

  /**
   * @param name  The name of an attribute.
   * @param value Its value, a name written in the EQName form.
   */
  public void emitAttribute(String name, StructuredQName value) {
    emitAttribute(name, value.getEQName());
  }

  /**
   * @return The depth of the element ended.
   */
  public int endElement() {
    run(writer::writeEndElement);
    return depth--;
  }

  /**
   * Ends the document and flushes the stream.
   */
  public void close() {
    run(() -> {
      writer.writeEndDocument();
      writer.flush();
    });
  }

  private interface Write {
    void run() throws XMLStreamException;
  }

  private static void run(Write write) {
    try {
      write.run();
    } catch (XMLStreamException e) {
      throw new UncheckedXPathException(new XPathException(e));
    }
  }
}
