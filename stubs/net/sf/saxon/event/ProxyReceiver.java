// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.event;

import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NamespaceBinding;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;

/**
 * Stand-in for the engine's receiver that passes every event on to the next one.
 */
public class ProxyReceiver extends SequenceReceiver {

  /** The next receiver. */
  protected final Receiver nextReceiver;

  /**
   * @param nextReceiver The next receiver.
   */
  public ProxyReceiver(Receiver nextReceiver) {
    // The settings passed up stay null and unread, because both pipeline methods below go straight
    // to the next receiver; the engine's ProxyReceiver instead takes the next receiver's settings
    // here, keeps its own copy, and lets the next receiver be replaced, which this final field
    // does not.
    super(null);
    this.nextReceiver = nextReceiver;
  }

  public Receiver getUnderlyingReceiver() {
    return nextReceiver;
  }

  @Override
  public void setPipelineConfiguration(PipelineConfiguration pipe) {
    nextReceiver.setPipelineConfiguration(pipe);
  }

  @Override
  public PipelineConfiguration getPipelineConfiguration() {
    return nextReceiver.getPipelineConfiguration();
  }

  @Override
  public void open() throws XPathException {
    nextReceiver.open();
  }

  @Override
  public void startDocument(int properties) throws XPathException {
    nextReceiver.startDocument(properties);
  }

  @Override
  public void endDocument() throws XPathException {
    nextReceiver.endDocument();
  }

  @Override
  public void startElement(NodeName name, SchemaType type, Location location, int properties) throws XPathException {
    nextReceiver.startElement(name, type, location, properties);
  }

  @Override
  public void namespace(NamespaceBinding binding, int properties) throws XPathException {
    nextReceiver.namespace(binding, properties);
  }

  @Override
  public void attribute(NodeName name, SimpleType type, CharSequence value, Location location, int properties)
      throws XPathException {
    nextReceiver.attribute(name, type, value, location, properties);
  }

  @Override
  public void startContent() throws XPathException {
    nextReceiver.startContent();
  }

  @Override
  public void endElement() throws XPathException {
    nextReceiver.endElement();
  }

  @Override
  public void characters(CharSequence chars, Location location, int properties) throws XPathException {
    nextReceiver.characters(chars, location, properties);
  }

  @Override
  public void processingInstruction(String name, CharSequence data, Location location, int properties)
      throws XPathException {
    nextReceiver.processingInstruction(name, data, location, properties);
  }

  @Override
  public void comment(CharSequence chars, Location location, int properties) throws XPathException {
    nextReceiver.comment(chars, location, properties);
  }

  @Override
  public void append(Item item, Location location, int copyNamespaces) throws XPathException {
    nextReceiver.append(item, location, copyNamespaces);
  }

  @Override
  public void close() throws XPathException {
    nextReceiver.close();
  }

  @Override
  public boolean usesTypeAnnotations() {
    return nextReceiver.usesTypeAnnotations();
  }
}
