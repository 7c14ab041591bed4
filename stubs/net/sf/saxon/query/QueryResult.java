// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.query;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import javax.xml.transform.Result;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.Configuration;
import net.sf.saxon.om.BaseXNode;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;

import org.basex.core.BaseXException;
import org.basex.data.Data;
import org.basex.io.serial.SerializerOptions;
import org.basex.query.QueryException;
import org.basex.query.value.Value;
import org.basex.query.value.item.Item;
import org.basex.query.value.item.QNm;
import org.basex.query.value.node.ANode;
import org.basex.query.value.node.FBuilder;
import org.basex.query.value.node.FElem;
import org.basex.query.value.type.NodeType;

/**
 * Stand-in for the engine's handling of query results: wrapping and serializing, by BaseX.
 */
public class QueryResult {

  /**
   * Wraps a result sequence in one element, <code>sequence</code>, holding an <code>item</code>
   * element for each item, whose <code>type</code> attribute names the item's type: a node is
   * copied into it (a document by its children, an attribute as its attribute), an atomic value
   * becomes its text.
   *
   * @param iterator The result sequence.
   * @param config   The configuration.
   * @return The wrapping element.
   * @throws XPathException If evaluating the sequence fails.
   */
  public static NodeInfo wrap(SequenceIterator<? extends net.sf.saxon.om.Item> iterator, Configuration config)
      throws XPathException {
    FBuilder sequence = FElem.build(new QNm("sequence"));
    try {
      for (net.sf.saxon.om.Item next; (next = iterator.next()) != null;) {
        Item item = (Item) BaseXValues.toBaseX(next);
        FBuilder wrapper = FElem.build(new QNm("item")).add(new QNm("type"), item.type.toString());
        if (item.type == NodeType.DOCUMENT_NODE) {
          for (ANode child : ((ANode) item).childIter()) {
            wrapper.add(child);
          }
        } else if (item.type == NodeType.ATTRIBUTE) {
          wrapper.add(((ANode) item).qname(), ((ANode) item).string());
        } else if (item instanceof ANode && item.type != NodeType.NAMESPACE_NODE) {
          wrapper.add((ANode) item);
        } else {
          wrapper.add(item.string(null));
        }
        sequence.add(wrapper);
      }
    } catch (QueryException e) {
      throw new XPathException(e.getMessage(), e);
    }
    return new BaseXNode(sequence.finish());
  }

  /**
   * @param node       The node.
   * @param result     Where the serialized node goes.
   * @param properties The serialization parameters.
   * @throws XPathException If serializing fails.
   */
  public static void serialize(NodeInfo node, Result result, Properties properties) throws XPathException {
    serialize(BaseXValues.toBaseX(node), result, properties);
  }

  /**
   * Serializes a value with the serialization parameters that BaseX knows; it passes over others.
   *
   * @param value      The value.
   * @param result     Where the serialized value goes.
   * @param properties The serialization parameters.
   * @throws XPathException If serializing or writing fails.
   */
  static void serialize(Value value, Result result, Properties properties) throws XPathException {
    SerializerOptions options = new SerializerOptions();
    for (String name : properties.stringPropertyNames()) {
      try {
        options.assign(name, properties.getProperty(name));
      } catch (BaseXException e) {
        // Not a parameter of the serialization specification.
      }
    }
    try {
      byte[] bytes = value.serialize(options).finish();
      if (result instanceof StreamResult && ((StreamResult) result).getOutputStream() != null) {
        OutputStream out = ((StreamResult) result).getOutputStream();
        out.write(bytes);
        out.flush();
      } else if (result instanceof StreamResult && ((StreamResult) result).getWriter() != null) {
        ((StreamResult) result).getWriter().write(new String(bytes, Charset.forName(options.get(SerializerOptions.ENCODING))));
        ((StreamResult) result).getWriter().flush();
      } else {
        TransformerFactory.newInstance().newTransformer().transform(
            new StreamSource(new ByteArrayInputStream(bytes)), result);
      }
    } catch (IOException | TransformerException e) {
      throw new XPathException(e.getMessage(), e);
    }
  }

  /**
   * @param node       The root of a changed document.
   * @param properties The serialization parameters.
   * @param backup     <code>true</code> to keep the old file with ".bak" appended to its name.
   * @param log        Where to log, or <code>null</code>.
   * @throws XPathException If the document was not read from a file, or writing fails.
   */
  public static void rewriteToDisk(NodeInfo node, Properties properties, boolean backup, PrintStream log)
      throws XPathException {
    Data data = ((BaseXNode) node).toBaseX().data();
    if (data == null || data.meta.original.isEmpty()) {
      throw new XPathException("The document " + node + " was not read from a file");
    }
    Path path = Paths.get(data.meta.original);
    try {
      if (backup) {
        Files.copy(path, Paths.get(path + ".bak"), StandardCopyOption.REPLACE_EXISTING);
      }
      try (OutputStream out = Files.newOutputStream(path)) {
        serialize(((BaseXNode) node).toBaseX().root(), new StreamResult(out), properties);
      }
    } catch (IOException e) {
      throw new XPathException(e.getMessage(), e);
    }
    if (log != null) {
      log.println("Wrote " + path);
    }
  }
}
