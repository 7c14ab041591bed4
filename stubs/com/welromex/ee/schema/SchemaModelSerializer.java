// Stand-in for the project's schema compiler and component model, which this repository does not hold: the writer of schema models.
package com.welromex.ee.schema;

import java.io.Writer;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import net.sf.saxon.om.AtomicSequence;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.SchemaComponent;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.value.AtomicValue;

/**
 * Stand-in for the writer of the schema model of an export: XML written by the JDK's stream
 * writer, components referred to by ids C0, C1, … and built-in types by their names.
 */
public class SchemaModelSerializer {

  private final XMLStreamWriter writer;
  private final Map<SchemaComponent, String> ids = new IdentityHashMap<>();
  private int depth;

  /**
   * @param out Where the model is written.
   * @throws XPathException If no writer can be had.
   */
  public SchemaModelSerializer(Writer out) throws XPathException {
    try {
      writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
    } catch (XMLStreamException e) {
      throw new XPathException(e);
    }
  }

  private interface Write {
    void run() throws XMLStreamException;
  }

  private static void run(Write write) throws XPathException {
    try {
      write.run();
    } catch (XMLStreamException e) {
      throw new XPathException(e);
    }
  }

  /**
   * @param component A component.
   * @param create    <code>true</code> to give it an id if it has none.
   * @return Its id, or <code>null</code>.
   */
  public String getId(SchemaComponent component, boolean create) {
    return create ? ids.computeIfAbsent(component, c -> "C" + ids.size()) : ids.get(component);
  }

  /**
   * @param type A type.
   * @return The name of a built-in type, else its id.
   */
  public String getTypeLink(SchemaType type) {
    return type instanceof BuiltInAtomicType ? type.getDescription() : getId(type, true);
  }

  /**
   * @param name The name of an element.
   * @throws XPathException If writing fails.
   */
  public void startElement(String name) throws XPathException {
    depth++;
    run(() -> writer.writeStartElement(name));
  }

  /**
   * @param name  The name of an attribute.
   * @param value Its value.
   * @throws XPathException If writing fails.
   */
  public void emitAttribute(String name, String value) throws XPathException {
    run(() -> writer.writeAttribute(name, value));
  }

  /**
   * @param prefix A prefix the element declares.
   * @param uri    Its namespace.
   * @throws XPathException If writing fails.
   */
  public void declareNamespace(String prefix, String uri) throws XPathException {
    run(() -> writer.writeNamespace(prefix, uri));
  }

  /**
   * Writes each value as an item element with its kind and string value.
   *
   * @param value A typed value.
   * @throws XPathException If writing fails.
   */
  public void emitTypedValue(AtomicSequence value) throws XPathException {
    for (AtomicValue item : value) {
      startElement("item");
      emitAttribute("kind", item.getUType().toString());
      emitAttribute("value", item.getStringValue());
      endElement();
    }
  }

  /**
   * Ends an element; the model is flushed when the outermost one ends.
   *
   * @throws XPathException If writing fails.
   */
  public void endElement() throws XPathException {
    run(writer::writeEndElement);
    if (--depth == 0) {
      run(writer::flush);
    }
  }
}
