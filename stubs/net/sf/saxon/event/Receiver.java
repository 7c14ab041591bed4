// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.event;

import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NamespaceBinding;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;

/**
 * Stand-in for the engine's receiver of the events of a tree: a document or element is started,
 * its namespaces and attributes follow, then startContent, its children and its end.
 */
public interface Receiver {

  /**
   * @param pipe The settings of the pipeline.
   */
  void setPipelineConfiguration(PipelineConfiguration pipe);

  /**
   * @return The settings of the pipeline.
   */
  PipelineConfiguration getPipelineConfiguration();

  /**
   * Starts the event stream.
   *
   * @throws XPathException For any failure.
   */
  void open() throws XPathException;

  /**
   * @param properties Properties of the document.
   * @throws XPathException For any failure.
   */
  void startDocument(int properties) throws XPathException;

  /**
   * @throws XPathException For any failure.
   */
  void endDocument() throws XPathException;

  /**
   * @param name       The name of the element.
   * @param type       Its type annotation, or <code>null</code> for none.
   * @param location   Its location.
   * @param properties Properties of the element.
   * @throws XPathException For any failure.
   */
  void startElement(NodeName name, SchemaType type, Location location, int properties) throws XPathException;

  /**
   * @param binding    A namespace of the element just started.
   * @param properties Properties of the namespace.
   * @throws XPathException For any failure.
   */
  void namespace(NamespaceBinding binding, int properties) throws XPathException;

  /**
   * @param name       The name of an attribute of the element just started.
   * @param type       Its type annotation, or <code>null</code> for none.
   * @param value      Its value.
   * @param location   Its location.
   * @param properties Properties of the attribute.
   * @throws XPathException For any failure.
   */
  void attribute(NodeName name, SimpleType type, CharSequence value, Location location, int properties)
      throws XPathException;

  /**
   * Ends the namespaces and attributes of the element just started.
   *
   * @throws XPathException For any failure.
   */
  void startContent() throws XPathException;

  /**
   * @throws XPathException For any failure.
   */
  void endElement() throws XPathException;

  /**
   * @param chars      Text.
   * @param location   Its location.
   * @param properties Properties of the text.
   * @throws XPathException For any failure.
   */
  void characters(CharSequence chars, Location location, int properties) throws XPathException;

  /**
   * @param name       The target.
   * @param data       The data.
   * @param location   Its location.
   * @param properties Properties of the instruction.
   * @throws XPathException For any failure.
   */
  void processingInstruction(String name, CharSequence data, Location location, int properties)
      throws XPathException;

  /**
   * @param chars      The content.
   * @param location   Its location.
   * @param properties Properties of the comment.
   * @throws XPathException For any failure.
   */
  void comment(CharSequence chars, Location location, int properties) throws XPathException;

  /**
   * Writes an item: the stand-in writes an atomic value as text and copies no node.
   *
   * @param item           The item.
   * @param location       Its location.
   * @param copyNamespaces How the namespaces of a node are copied.
   * @throws XPathException For any failure.
   */
  default void append(Item item, Location location, int copyNamespaces) throws XPathException {
    if (item instanceof NodeInfo) {
      throw new UnsupportedOperationException("The stand-in does not copy nodes into a " + getClass().getSimpleName());
    }
    characters(item.getStringValue(), location, 0);
  }

  /**
   * Ends the event stream.
   *
   * @throws XPathException For any failure.
   */
  void close() throws XPathException;

  /**
   * @return <code>true</code> if the receiver reads the type annotations.
   */
  default boolean usesTypeAnnotations() {
    return false;
  }
}
