// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.query;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.Configuration;
import net.sf.saxon.Controller;
import net.sf.saxon.expr.instruct.Executable;
import net.sf.saxon.lib.ResourceResolver;
import net.sf.saxon.om.BaseXNode;
import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.serialize.SerializationProperties;
import net.sf.saxon.trans.XPathException;

import org.basex.data.Data;
import org.basex.io.IO;
import org.basex.io.IOContent;
import org.basex.io.serial.SerializerOptions;
import org.basex.query.QueryException;
import org.basex.query.QueryInput;
import org.basex.query.QueryProcessor;
import org.basex.query.util.Flag;
import org.basex.query.value.Value;
import org.basex.query.value.item.Item;
import org.basex.query.value.item.Uri;
import org.basex.util.options.Option;

import static org.basex.util.Token.string;

/**
 * Stand-in for the engine's compiled query: BaseX parses the query text once to find its static
 * errors, and again for each run.
 */
public class XQueryExpression {

  private final String query;
  private final String baseURI;
  private final Configuration config;
  private final boolean updating;
  private final Executable executable;

  /**
   * @param query   The query text.
   * @param baseURI The base URI of the query.
   * @param config  The configuration.
   * @throws QueryException A static error.
   */
  XQueryExpression(String query, String baseURI, Configuration config) throws QueryException {
    this.query = query;
    this.baseURI = baseURI;
    this.config = config;
    try (QueryProcessor processor = open(new ArrayList<>()); QueryProcessor preset = open(new ArrayList<>())) {
      processor.parse();
      updating = processor.qc.main.expr.has(Flag.UPD);
      // A declared output option differs from the default, or from another value set before parsing.
      SerializerOptions defaults = new SerializerOptions();
      Map<Option<?>, String> presetValues = new HashMap<>();
      for (Option<?> option : defaults) {
        preset.qc.parameters().put(option, otherValue(defaults.get(option)));
        presetValues.put(option, String.valueOf(preset.qc.parameters().get(option)));
      }
      preset.parse();
      Properties properties = new Properties();
      for (Option<?> option : defaults) {
        String value = String.valueOf(processor.qc.parameters().get(option));
        if (!value.equals(String.valueOf(defaults.get(option)))
            || !presetValues.get(option).equals(String.valueOf(preset.qc.parameters().get(option)))) {
          properties.setProperty(option.name(), value);
        }
      }
      executable = new Executable(new SerializationProperties(properties));
    }
  }

  /**
   * @param value The value of an output option.
   * @return Another value of the same kind, one that no query declares for a string or a number.
   */
  private static Object otherValue(Object value) {
    if (value instanceof Enum) {
      Object[] values = ((Enum<?>) value).getDeclaringClass().getEnumConstants();
      return values[(((Enum<?>) value).ordinal() + 1) % values.length];
    }
    if (value instanceof String) {
      return "\0";
    }
    return value instanceof Integer ? Integer.MIN_VALUE : value;
  }

  /**
   * @return The query as a whole.
   */
  public Executable getExecutable() {
    return executable;
  }

  /**
   * @return <code>true</code> for a query of XQuery Update.
   */
  public boolean isUpdateQuery() {
    return updating;
  }

  /**
   * @param context The dynamic context.
   * @return The items of the result.
   * @throws XPathException A dynamic error.
   */
  public SequenceIterator<net.sf.saxon.om.Item> iterator(DynamicQueryContext context) throws XPathException {
    Iterator<Item> items = evaluate(context).iterator();
    return () -> items.hasNext() ? BaseXValues.fromBaseX(items.next()) : null;
  }

  /**
   * @param context    The dynamic context.
   * @param result     Where the serialized result goes.
   * @param properties The serialization parameters.
   * @throws XPathException A dynamic error, or a failure to serialize.
   */
  public void run(DynamicQueryContext context, Result result, Properties properties) throws XPathException {
    QueryResult.serialize(evaluate(context), result, properties);
  }

  /**
   * Runs an updating query, then hands each changed document that was read from a file to the agent.
   *
   * @param context The dynamic context.
   * @param agent   The agent.
   * @throws XPathException A dynamic error, or one the agent raised.
   */
  public void runUpdate(DynamicQueryContext context, UpdateAgent agent) throws XPathException {
    List<String> read = new ArrayList<>();
    try (QueryProcessor processor = bind(context, read)) {
      processor.value();
      // The documents read are found again by their paths, as BaseX opened them, not resolved anew.
      processor.uriResolver(null);
      Controller controller = new Controller(config);
      Map<Data, BaseXNode> changed = new LinkedHashMap<>();
      for (String path : new ArrayList<>(read)) {
        BaseXNode document = new BaseXNode(processor.qc.resources.doc(new QueryInput(path, processor.sc), processor.qc.user, null));
        controller.getDocumentPool().add(document, IO.get(path).url());
        changed.put(document.toBaseX().data(), document);
      }
      if (context.getContextItem() instanceof BaseXNode) {
        BaseXNode item = (BaseXNode) context.getContextItem();
        changed.putIfAbsent(item.toBaseX().data(), item);
      }
      for (BaseXNode document : changed.values()) {
        if (document.toBaseX().data().meta.dirty) {
          agent.update(document, controller);
        }
      }
    } catch (QueryException e) {
      throw StaticQueryContext.toXPathException(e, baseURI);
    }
  }

  /**
   * @param context The dynamic context.
   * @return The result of the query.
   * @throws XPathException A dynamic error.
   */
  private Value evaluate(DynamicQueryContext context) throws XPathException {
    try (QueryProcessor processor = bind(context, new ArrayList<>())) {
      return processor.value();
    } catch (QueryException e) {
      throw StaticQueryContext.toXPathException(e, baseURI);
    }
  }

  /**
   * @param context The dynamic context.
   * @param read    Where the paths of the resources that the query reads go.
   * @return A processor of the query with its context value and external variables set.
   * @throws QueryException If a value cannot be bound.
   * @throws XPathException If a value cannot be handed on to BaseX.
   */
  private QueryProcessor bind(DynamicQueryContext context, List<String> read) throws QueryException, XPathException {
    QueryProcessor processor = open(read);
    for (Map.Entry<StructuredQName, GroundedValue> parameter : context.getParameters().entrySet()) {
      processor.variable(parameter.getKey().getEQName(), BaseXValues.toBaseX(parameter.getValue()));
    }
    if (context.getContextItem() != null) {
      processor.context(BaseXValues.toBaseX(context.getContextItem()));
    }
    return processor;
  }

  /**
   * @param read Where the paths of the resources that the query reads go.
   * @return A processor of the query, whose imported modules and read resources go through the
   *         configuration's resolvers.
   */
  private QueryProcessor open(List<String> read) {
    QueryProcessor processor = new QueryProcessor(query, baseURI, config.getBaseXContext(), null);
    return processor.uriResolver((path, uri, base) -> {
      IO io = resolve(path, uri, base);
      if (uri == null) {
        read.add(io.path());
      }
      return io;
    });
  }

  /**
   * @param path A location hint of a module, or the URI of a resource.
   * @param uri  The module namespace, <code>null</code> for a resource.
   * @param base The base URI.
   * @return What the configuration's resolvers give, or else the path read against the base URI.
   */
  private IO resolve(String path, String uri, Uri base) {
    String baseURI = base == null ? null : string(base.string());
    try {
      Source source;
      if (uri != null) {
        StreamSource[] sources = config.getModuleURIResolver().resolve(uri, baseURI, new String[] {path});
        source = sources == null ? null : sources[0];
      } else {
        ResourceResolver resolver = config.getResourceResolver();
        source = resolver == null ? null : resolver.resolve(path, baseURI);
      }
      if (source instanceof StreamSource) {
        return read((StreamSource) source);
      }
      return IO.get(baseURI == null ? path : URI.create(baseURI).resolve(path).toString());
    } catch (XPathException | IOException | IllegalArgumentException e) {
      return IO.get(path);
    }
  }

  /**
   * @param source A source.
   * @return Its content, named by its system ID, a <code>file:</code> URI by its path, as BaseX
   *         names a file it reads itself: so the document is found again, and written back, by it.
   * @throws IOException If it cannot be read.
   */
  private static IO read(StreamSource source) throws IOException {
    String name = source.getSystemId() == null ? null : IO.get(source.getSystemId()).path();
    InputStream stream = source.getInputStream();
    Reader reader = source.getReader();
    if (stream != null) {
      try (InputStream in = stream) {
        return new IOContent(in.readAllBytes(), name);
      }
    } else if (reader != null) {
      StringWriter content = new StringWriter();
      try (Reader in = reader) {
        in.transferTo(content);
      }
      return new IOContent(content.toString().getBytes(StandardCharsets.UTF_8), name);
    }
    return IO.get(source.getSystemId());
  }
}
