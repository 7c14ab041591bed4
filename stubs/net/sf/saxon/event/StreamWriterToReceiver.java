// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.event;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import net.sf.saxon.om.FingerprintedQName;
import net.sf.saxon.om.NamespaceBinding;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's XML stream writer that hands its calls on to a receiver as events.
 * It writes documents, elements in no namespace or the default one, namespaces, attributes in
 * none, and text; the other calls are not supported.
 */
public class StreamWriterToReceiver implements XMLStreamWriter {

  private final Receiver receiver;
  private String defaultNamespace = "";
  private boolean startTagOpen;

  /**
   * @param receiver The receiver of the events.
   */
  public StreamWriterToReceiver(Receiver receiver) {
    this.receiver = receiver;
  }

  /**
   * Ends the namespaces and attributes of an element whose content begins.
   */
  private void closeStartTag() throws XPathException {
    if (startTagOpen) {
      startTagOpen = false;
      receiver.startContent();
    }
  }

  @Override
  public void writeStartDocument() throws XMLStreamException {
    try {
      receiver.open();
      receiver.startDocument(0);
    } catch (XPathException e) {
      throw new XMLStreamException(e);
    }
  }

  @Override
  public void setDefaultNamespace(String uri) {
    defaultNamespace = uri;
  }

  @Override
  public void writeStartElement(String namespaceURI, String localName) throws XMLStreamException {
    if (!namespaceURI.equals(defaultNamespace)) {
      throw new XMLStreamException("No prefix is bound to " + namespaceURI);
    }
    try {
      closeStartTag();
      receiver.startElement(new FingerprintedQName("", namespaceURI, localName), null, null, 0);
      startTagOpen = true;
    } catch (XPathException e) {
      throw new XMLStreamException(e);
    }
  }

  @Override
  public void writeAttribute(String localName, String value) throws XMLStreamException {
    try {
      receiver.attribute(new FingerprintedQName("", "", localName), null, value, null, 0);
    } catch (XPathException e) {
      throw new XMLStreamException(e);
    }
  }

  @Override
  public void writeCharacters(String text) throws XMLStreamException {
    try {
      closeStartTag();
      receiver.characters(text, null, 0);
    } catch (XPathException e) {
      throw new XMLStreamException(e);
    }
  }

  @Override
  public void writeEndElement() throws XMLStreamException {
    try {
      closeStartTag();
      receiver.endElement();
    } catch (XPathException e) {
      throw new XMLStreamException(e);
    }
  }

  @Override
  public void writeEndDocument() throws XMLStreamException {
    try {
      receiver.endDocument();
    } catch (XPathException e) {
      throw new XMLStreamException(e);
    }
  }

  @Override
  public void close() throws XMLStreamException {
    try {
      receiver.close();
    } catch (XPathException e) {
      throw new XMLStreamException(e);
    }
  }

  @Override
  public void flush() {
  }

  /**
   * In this stub the start and empty element forms with a prefix or without a namespace, and the
   * attribute forms with a namespace, throw UnsupportedOperationException; the engine's writer
   * accepts them.
   */
  @Override
  public void writeStartElement(String localName) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void writeStartElement(String prefix, String localName, String namespaceURI) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void writeEmptyElement(String namespaceURI, String localName) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void writeEmptyElement(String prefix, String localName, String namespaceURI) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void writeEmptyElement(String localName) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void writeAttribute(String prefix, String namespaceURI, String localName, String value) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void writeAttribute(String namespaceURI, String localName, String value) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void writeNamespace(String prefix, String namespaceURI) throws XMLStreamException {
    try {
      receiver.namespace(new NamespaceBinding(prefix, namespaceURI), 0);
    } catch (XPathException e) {
      throw new XMLStreamException(e);
    }
  }

  @Override
  public void writeDefaultNamespace(String namespaceURI) throws XMLStreamException {
    writeNamespace("", namespaceURI);
  }

  /**
   * Comments, processing instructions, CDATA, versioned document starts and character arrays throw
   * here, unlike the engine's writer, which passes each on to its receiver as events.
   */
  @Override
  public void writeComment(String data) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void writeProcessingInstruction(String target) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void writeProcessingInstruction(String target, String data) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void writeCData(String data) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void writeDTD(String dtd) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void writeEntityRef(String name) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void writeStartDocument(String version) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void writeStartDocument(String encoding, String version) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void writeCharacters(char[] text, int start, int len) {
    throw new UnsupportedOperationException();
  }

  /**
   * The prefix and namespace context calls throw in this stub; the engine's writer keeps a
   * namespace context that these read and change.
   */
  @Override
  public String getPrefix(String uri) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setPrefix(String prefix, String uri) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setNamespaceContext(NamespaceContext context) {
    throw new UnsupportedOperationException();
  }

  @Override
  public NamespaceContext getNamespaceContext() {
    throw new UnsupportedOperationException();
  }

  @Override
  public Object getProperty(String name) {
    throw new UnsupportedOperationException();
  }
}
