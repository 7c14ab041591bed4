// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.tree.tiny;

import net.sf.saxon.event.Builder;
import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.AttributeInfo;
import net.sf.saxon.om.FingerprintedQName;
import net.sf.saxon.om.NamespaceBinding;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;
import net.sf.saxon.type.Type;

/**
 * Stand-in for the engine's builder of tiny trees; type annotations are not kept.
 */
public class TinyBuilder extends Builder {

  private TinyTree tree;
  private TinyDocumentImpl root;
  private int depth;
  private int currentElement = -1;
  private final StringBuilder text = new StringBuilder();

  /**
   * @param pipe The settings of the pipeline.
   */
  public TinyBuilder(PipelineConfiguration pipe) {
    super(pipe);
  }

  /**
   * @param statistics The expected sizes of the tree: the stand-in's lists grow as they need.
   */
  public void setStatistics(Statistics statistics) {
  }

  /**
   * Starts a tree, unless one is open already.
   */
  @Override
  public void open() {
    if (tree == null) {
      tree = new TinyTree();
    }
  }

  @Override
  public void startDocument(int properties) {
    open();
    tree.addNode(Type.DOCUMENT, depth++, null, null);
    root = new TinyDocumentImpl(tree);
  }

  @Override
  public void endDocument() {
    flushText();
    depth--;
  }

  @Override
  public void startElement(NodeName name, SchemaType type, Location location, int properties) {
    flushText();
    currentElement = tree.addNode(Type.ELEMENT, depth++, name, null);
  }

  @Override
  public void namespace(NamespaceBinding binding, int properties) {
    tree.getNamespaceBindings(currentElement).add(binding);
  }

  @Override
  public void attribute(NodeName name, SimpleType type, CharSequence value, Location location, int properties) {
    tree.getAttributes(currentElement).add(new AttributeInfo(name, type, value.toString(), location, properties));
  }

  @Override
  public void startContent() {
  }

  @Override
  public void endElement() {
    flushText();
    depth--;
  }

  /**
   * Adjacent text is joined into one text node.
   */
  @Override
  public void characters(CharSequence chars, Location location, int properties) {
    text.append(chars);
  }

  @Override
  public void processingInstruction(String name, CharSequence data, Location location, int properties) {
    flushText();
    tree.addNode(Type.PROCESSING_INSTRUCTION, depth, new FingerprintedQName("", "", name), data.toString());
  }

  @Override
  public void comment(CharSequence chars, Location location, int properties) {
    flushText();
    tree.addNode(Type.COMMENT, depth, null, chars.toString());
  }

  @Override
  public void close() {
    flushText();
  }

  @Override
  public NodeInfo getCurrentRoot() {
    return root;
  }

  private void flushText() {
    if (text.length() > 0) {
      tree.addNode(Type.TEXT, depth, null, text.toString());
      text.setLength(0);
    }
  }
}
