// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.event;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.NamespaceBinding;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;

/**
 * Stand-in for the engine's receiver that declares the namespaces that element and attribute
 * names use where they are not in scope yet, and passes on no declaration that is.
 */
public class NamespaceReducer extends ProxyReceiver {

  /** For each open element, the prefixes bound in scope there. */
  private final Deque<Map<String, String>> scopes = new ArrayDeque<>();

  /**
   * @param nextReceiver The next receiver.
   */
  public NamespaceReducer(Receiver nextReceiver) {
    super(nextReceiver);
  }

  @Override
  public void startElement(NodeName name, SchemaType type, Location location, int properties) throws XPathException {
    scopes.push(new HashMap<>(scopes.isEmpty() ? Map.of("", "") : scopes.peek()));
    super.startElement(name, type, location, properties);
    declare(name.getPrefix(), name.getURI());
  }

  @Override
  public void namespace(NamespaceBinding binding, int properties) throws XPathException {
    declare(binding.getPrefix(), binding.getURI());
  }

  @Override
  public void attribute(NodeName name, SimpleType type, CharSequence value, Location location, int properties)
      throws XPathException {
    if (!name.getPrefix().isEmpty()) {
      declare(name.getPrefix(), name.getURI());
    }
    super.attribute(name, type, value, location, properties);
  }

  @Override
  public void endElement() throws XPathException {
    scopes.pop();
    super.endElement();
  }

  private void declare(String prefix, String uri) throws XPathException {
    if (!uri.equals(scopes.peek().get(prefix))) {
      scopes.peek().put(prefix, uri);
      super.namespace(new NamespaceBinding(prefix, uri), 0);
    }
  }
}
