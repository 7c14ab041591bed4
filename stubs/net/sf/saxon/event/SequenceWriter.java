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
 * Stand-in for the engine's receiver that hands each item of a sequence to {@link #write}; the
 * stand-in takes items only, not the events of new nodes.
 */
public abstract class SequenceWriter extends SequenceReceiver {

  /**
   * @param pipe The settings of the pipeline.
   */
  protected SequenceWriter(PipelineConfiguration pipe) {
    super(pipe);
  }

  /**
   * @param item An item of the sequence.
   * @throws XPathException For any failure.
   */
  public abstract void write(Item item) throws XPathException;

  @Override
  public void append(Item item, Location location, int copyNamespaces) throws XPathException {
    write(item);
  }

  @Override
  public void open() {
  }

  @Override
  public void close() {
  }

  private static UnsupportedOperationException nodes() {
    return new UnsupportedOperationException("The stand-in's sequence writer takes items, not new nodes");
  }

  @Override
  public void startDocument(int properties) {
    throw nodes();
  }

  @Override
  public void endDocument() {
    throw nodes();
  }

  @Override
  public void startElement(NodeName name, SchemaType type, Location location, int properties) {
    throw nodes();
  }

  @Override
  public void namespace(NamespaceBinding binding, int properties) {
    throw nodes();
  }

  @Override
  public void attribute(NodeName name, SimpleType type, CharSequence value, Location location, int properties) {
    throw nodes();
  }

  @Override
  public void startContent() {
    throw nodes();
  }

  @Override
  public void endElement() {
    throw nodes();
  }

  @Override
  public void characters(CharSequence chars, Location location, int properties) {
    throw nodes();
  }

  @Override
  public void processingInstruction(String name, CharSequence data, Location location, int properties) {
    throw nodes();
  }

  @Override
  public void comment(CharSequence chars, Location location, int properties) {
    throw nodes();
  }
}
