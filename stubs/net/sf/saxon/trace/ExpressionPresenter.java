// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.trace;

import java.io.OutputStream;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.UncheckedXPathException;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's writer of exported packages: XML written to a stream by the JDK's
 * stream writer, all elements in the default namespace, with options such as the "target" edition.
 */
public class ExpressionPresenter {

  private final XMLStreamWriter writer;
  private final Map<String, String> options;
  private int depth;
  private String childRole;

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
      writer.writeStartElement(writer.getNamespaceContext().getNamespaceURI(""), name);
      if (depth == 0) {
        writer.writeDefaultNamespace(writer.getNamespaceContext().getNamespaceURI(""));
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
