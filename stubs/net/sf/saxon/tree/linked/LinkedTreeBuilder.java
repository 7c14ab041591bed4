// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.tree.linked;

import java.util.ArrayDeque;
import java.util.Deque;

import net.sf.saxon.event.Builder;
import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.FingerprintedQName;
import net.sf.saxon.om.NamespaceBinding;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;
import net.sf.saxon.type.Type;

/**
 * Stand-in for the engine's builder of linked trees; type annotations are not kept.
 */
public class LinkedTreeBuilder extends Builder {

  private final Deque<NodeImpl> open = new ArrayDeque<>();
  private NodeImpl root;
  private final StringBuilder text = new StringBuilder();

  /**
   * @param pipe The settings of the pipeline.
   */
  public LinkedTreeBuilder(PipelineConfiguration pipe) {
    super(pipe);
  }

  private void add(NodeImpl node) {
    flushText();
    if (open.isEmpty()) {
      root = node;
    } else {
      node.parent = open.peek();
      open.peek().children.add(node);
    }
  }

  private void flushText() {
    if (text.length() > 0) {
      String content = text.toString();
      text.setLength(0);
      add(new TextImpl(Type.TEXT, null, content));
    }
  }

  @Override
  public void open() {
  }

  @Override
  public void startDocument(int properties) {
    DocumentImpl document = new DocumentImpl();
    add(document);
    open.push(document);
  }

  @Override
  public void endDocument() {
    flushText();
    open.pop();
  }

  @Override
  public void startElement(NodeName name, SchemaType type, Location location, int properties) {
    // The location is dropped here, so built elements carry no line or column, whereas the
    // engine's linked-tree builder can record line numbers on elements when line numbering is
    // switched on.
    ElementImpl element = new ElementImpl(name);
    add(element);
    open.push(element);
  }

  @Override
  public void namespace(NamespaceBinding binding, int properties) {
    ((ElementImpl) open.peek()).declare(binding);
  }

  @Override
  public void attribute(NodeName name, SimpleType type, CharSequence value, Location location, int properties) {
    open.peek().addAttribute(name, type, value, properties, true);
  }

  @Override
  public void startContent() {
  }

  @Override
  public void endElement() {
    flushText();
    open.pop();
  }

  @Override
  public void characters(CharSequence chars, Location location, int properties) {
    text.append(chars);
  }

  @Override
  public void processingInstruction(String name, CharSequence data, Location location, int properties) {
    add(new TextImpl(Type.PROCESSING_INSTRUCTION, new FingerprintedQName("", "", name), data.toString()));
  }

  @Override
  public void comment(CharSequence chars, Location location, int properties) {
    add(new TextImpl(Type.COMMENT, null, chars.toString()));
  }

  @Override
  public void close() {
    flushText();
  }

  @Override
  public NodeInfo getCurrentRoot() {
    return root;
  }
}
