// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.tree.linked;

import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.om.NamespaceBinding;
import net.sf.saxon.om.NamespaceResolver;
import net.sf.saxon.om.NamespaceUri;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.type.SimpleType;
import net.sf.saxon.type.Type;

/**
 * Stand-in for the engine's element of a linked tree: its name, namespaces and attributes.
 */
public class ElementImpl extends NodeImpl {

  private final List<NodeImpl> attributes = new ArrayList<>();
  private final List<NamespaceBinding> namespaces = new ArrayList<>();

  /**
   * @param name The name.
   */
  public ElementImpl(NodeName name) {
    this.name = name;
    declare(name);
  }

  @Override
  public int getNodeKind() {
    return Type.ELEMENT;
  }

  @Override
  List<NodeImpl> attributes() {
    return attributes;
  }

  /**
   * @param binding A namespace the element declares.
   */
  void declare(NamespaceBinding binding) {
    namespaces.removeIf(b -> b.getPrefix().equals(binding.getPrefix()));
    namespaces.add(binding);
  }

  /**
   * Declares the namespace of a name unless it is in scope already.
   */
  private void declare(NodeName name) {
    NamespaceUri uri = getAllNamespaces().getURIForPrefix(name.getPrefix(), true);
    if (!name.getNamespaceUri().equals(uri) && !(name.getPrefix().isEmpty() && uri == null && name.getNamespaceUri().isEmpty())) {
      declare(new NamespaceBinding(name.getPrefix(), name.getURI()));
    }
  }

  @Override
  public NamespaceResolver getAllNamespaces() {
    NamespaceResolver inherited = super.getAllNamespaces();
    return (prefix, useDefault) -> {
      for (NamespaceBinding binding : namespaces) {
        if (binding.getPrefix().equals(prefix)) {
          return NamespaceUri.of(binding.getURI());
        }
      }
      return inherited.getURIForPrefix(prefix, useDefault);
    };
  }

  @Override
  public void rename(NodeName newName, boolean inheritNamespaces) {
    super.rename(newName, inheritNamespaces);
    declare(newName);
  }

  @Override
  public void removeAttribute(NodeInfo attribute) {
    attributes.remove(attribute);
  }

  @Override
  public void addAttribute(NodeName name, SimpleType type, CharSequence value, int properties, boolean inheritNamespaces) {
    attributes.removeIf(a -> a.getLocalPart().equals(name.getLocalPart()) && a.getNamespaceUri().equals(name.getNamespaceUri()));
    AttributeImpl attribute = new AttributeImpl(name, value.toString());
    attribute.parent = this;
    attributes.add(attribute);
    if (!name.getPrefix().isEmpty()) {
      declare(name);
    }
  }
}
