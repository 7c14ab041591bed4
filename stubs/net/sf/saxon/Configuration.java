// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.config.ProfessionalConfiguration;

import java.lang.ref.Cleaner;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.expr.PendingUpdateList;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.TypeChecker;
import net.sf.saxon.expr.parser.XPathParser;
import net.sf.saxon.expr.sort.CodepointCollator;
import net.sf.saxon.functions.IntegratedFunctionLibrary;
import net.sf.saxon.lib.ConversionRules;
import net.sf.saxon.lib.ErrorReporter;
import net.sf.saxon.lib.Feature;
import net.sf.saxon.lib.ModuleURIResolver;
import net.sf.saxon.lib.ParseOptions;
import net.sf.saxon.lib.ResourceResolver;
import net.sf.saxon.lib.StandardModuleURIResolver;
import net.sf.saxon.lib.StrictErrorListener;
import net.sf.saxon.lib.StringCollator;
import net.sf.saxon.om.AllElementsSpaceStrippingRule;
import net.sf.saxon.om.BaseXNode;
import net.sf.saxon.om.NamePool;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.om.TreeInfo;
import net.sf.saxon.query.StaticQueryContext;
import net.sf.saxon.trans.CompilerInfo;
import net.sf.saxon.trans.LicenseException;
import net.sf.saxon.trans.SimpleMode;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.SchemaDeclaration;
import net.sf.saxon.type.TypeHierarchy;
import net.sf.saxon.value.Whitespace;

import org.basex.build.xml.DOMWrapper;
import org.basex.core.Context;
import org.basex.core.MainOptions;
import org.basex.query.value.node.DBNode;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.XMLReader;

/**
 * Stand-in for the engine's configuration: its settings, resolvers and reporters, and the BaseX
 * context that runs its queries. It holds no licence. Settings that BaseX has no counterpart for
 * are accepted and have no effect.
 */
public class Configuration {

  /**
   * The prefix of the names of features.
   */
  private static final String FEATURE = "http://saxon.sf.net/feature/";

  private final Map<String, Object> properties = new HashMap<>();
  private Function<Configuration, ErrorReporter> errorReporterFactory = config -> null;
  private ModuleURIResolver moduleURIResolver = new StandardModuleURIResolver();
  private ResourceResolver resourceResolver;
  private String sourceParserClass;
  private ParseOptions parseOptions = new ParseOptions(null);
  private final StaticQueryContext defaultStaticQueryContext = new StaticQueryContext(this, null);
  private final Context context = new Context(false);
  private boolean lineNumbering;
  private final CompilerInfo defaultXsltCompilerInfo = new CompilerInfo();
  private URIResolver uriResolver;
  private final ConversionRules conversionRules = new ConversionRules();
  private final NamePool namePool = new NamePool();
  private final Cleaner cleaner = Cleaner.create();
  private final IntegratedFunctionLibrary integratedFunctionLibrary = new IntegratedFunctionLibrary();
  private final Map<String, StringCollator> collations = new HashMap<>();

  /**
   * Reads a configuration file: its root's <code>edition</code> attribute chooses the configuration
   * ("PE" or "EE"; none or "HE" for the base one), and every attribute of an element below the root
   * sets the feature of the attribute's name, as in <code>&lt;configuration edition="EE"&gt;&lt;global
   * optimizationLevel="0"/&gt;&lt;/configuration&gt;</code>.
   *
   * @param source The file.
   * @return The configuration.
   * @throws XPathException If the file cannot be read.
   */
  public static Configuration readConfiguration(Source source) throws XPathException {
    Document document = parse(source);
    String edition = document.getDocumentElement().getAttribute("edition");
    Configuration config = edition.equals("EE") ? new EnterpriseConfiguration()
        : edition.equals("PE") ? new ProfessionalConfiguration() : new Configuration();
    for (Node element = document.getDocumentElement().getFirstChild(); element != null; element = element.getNextSibling()) {
      NamedNodeMap attributes = element.getAttributes();
      for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
        config.setConfigurationProperty(FEATURE + attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
      }
    }
    return config;
  }

  /**
   * @param source An XML source.
   * @return Its document.
   * @throws XPathException If it cannot be parsed.
   */
  private static Document parse(Source source) throws XPathException {
    try {
      Transformer identity = TransformerFactory.newInstance().newTransformer();
      identity.setErrorListener(new StrictErrorListener());
      DOMResult result = new DOMResult();
      identity.transform(source, result);
      return (Document) result.getNode();
    } catch (TransformerException e) {
      throw new XPathException("Cannot read " + source.getSystemId() + ": " + e.getMessage(), e);
    }
  }

  /**
   * @param factory Makes the error reporter of each compilation.
   */
  public void setErrorReporterFactory(Function<Configuration, ErrorReporter> factory) {
    this.errorReporterFactory = factory;
  }

  /**
   * @param name  The name of a feature.
   * @param value Its value.
   */
  public void setConfigurationProperty(String name, Object value) {
    properties.put(name, value);
  }

  /**
   * @param name  The name of a feature.
   * @param value Its value.
   */
  public void setBooleanProperty(String name, boolean value) {
    setConfigurationProperty(name, value);
  }

  /**
   * @param name The name of a feature.
   * @return Its value, or <code>null</code> when it was not set.
   */
  public Object getConfigurationProperty(String name) {
    return properties.get(name);
  }

  /**
   * @param <T>     The type of its value.
   * @param feature A feature.
   * @return Its value, a string read as a boolean for a boolean feature, or its default when unset.
   */
  @SuppressWarnings("unchecked")
  public <T> T getConfigurationProperty(Feature<T> feature) {
    Object value = properties.get(FEATURE + feature.getName());
    if (value instanceof String && feature.getDefaultValue() instanceof Boolean) {
      value = Boolean.valueOf((String) value);
    }
    return value == null ? feature.getDefaultValue() : (T) value;
  }

  /**
   * @param resolver The resolver of the URIs of documents, such as schema documents.
   */
  public void setURIResolver(URIResolver resolver) {
    this.uriResolver = resolver;
  }

  /**
   * @return The resolver of the URIs of documents, or <code>null</code>.
   */
  public URIResolver getURIResolver() {
    return uriResolver;
  }

  /**
   * @return The resolver used when no other one resolves a URI: it reads the URI against the base.
   */
  public URIResolver getSystemURIResolver() {
    return (href, base) -> new StreamSource(base == null ? href : URI.create(base).resolve(href).toString());
  }

  /**
   * @return A new error reporter from the configuration's factory, or <code>null</code>.
   */
  public ErrorReporter makeErrorReporter() {
    return errorReporterFactory.apply(this);
  }

  /**
   * @param language            The language: "XP" for XPath.
   * @param updating            <code>true</code> to accept XQuery Update: the stand-in's parser does not.
   * @param languageLevel       The version, times ten.
   * @return A new parser.
   */
  public XPathParser newExpressionParser(String language, boolean updating, int languageLevel) {
    return new XPathParser();
  }

  /**
   * @return The rules for converting between types.
   */
  public ConversionRules getConversionRules() {
    return conversionRules;
  }

  /**
   * @return A dynamic context for conversions made outside any query or stylesheet.
   */
  public XPathContext getConversionContext() {
    return new Controller(this).newXPathContext();
  }

  /**
   * @return The pool of names.
   */
  public NamePool getNamePool() {
    return namePool;
  }

  /**
   * @param fingerprint The name of an element.
   * @return Its global declaration, or <code>null</code>: the base edition holds no schemas.
   */
  public SchemaDeclaration getElementDeclaration(int fingerprint) {
    return null;
  }

  /**
   * Refuses every licensed feature: the stand-in holds no licence.
   *
   * @param feature        The number of the feature.
   * @param name           Its name.
   * @param localLicenseId The licence embedded in a package, -1 for none.
   * @throws LicenseException Always.
   */
  public void checkLicensedFeature(int feature, String name, int localLicenseId) {
    throw new LicenseException("The feature " + name + " needs a licence, and the configuration holds none");
  }

  /**
   * @return The cleaner that releases what unreachable iterators hold.
   */
  public Cleaner getCleaner() {
    return cleaner;
  }

  /**
   * @return The library of extension functions registered with this configuration.
   */
  public IntegratedFunctionLibrary getIntegratedFunctionLibrary() {
    return integratedFunctionLibrary;
  }

  /**
   * @return The code of the edition: "HE" for the base configuration.
   */
  public String getEditionCode() {
    return "HE";
  }

  /**
   * @param feature A licensed feature.
   * @return <code>false</code>: the stand-in holds no licence.
   */
  public boolean isLicensedFeature(int feature) {
    return false;
  }

  /**
   * Stand-in for the engine's features that need a licence.
   */
  public enum LicenseFeature {
    /** XSLT features of the Enterprise Edition, such as exporting a package. */
    ENTERPRISE_XSLT
  }

  /**
   * @param feature A licensed feature.
   * @return <code>false</code>: the stand-in holds no licence.
   */
  public boolean isLicensedFeature(LicenseFeature feature) {
    return false;
  }

  /**
   * @param name The name of a value of the licence.
   * @return <code>null</code>: the stand-in holds no licence.
   */
  public String getLicenseFeature(String name) {
    return null;
  }

  /**
   * @param resolver The resolver of imported library modules.
   */
  public void setModuleURIResolver(ModuleURIResolver resolver) {
    this.moduleURIResolver = resolver;
  }

  /**
   * @return The resolver of imported library modules.
   */
  public ModuleURIResolver getModuleURIResolver() {
    return moduleURIResolver;
  }

  /**
   * @param resolver The resolver of resources read by queries.
   */
  public void setResourceResolver(ResourceResolver resolver) {
    this.resourceResolver = resolver;
  }

  /**
   * @return The resolver of resources read by queries, or <code>null</code>.
   */
  public ResourceResolver getResourceResolver() {
    return resourceResolver;
  }

  /**
   * BaseX keeps the lines of queries in any case; the setting is read by builders of other trees.
   *
   * @param lineNumbering <code>true</code> to keep line numbers.
   */
  public void setLineNumbering(boolean lineNumbering) {
    this.lineNumbering = lineNumbering;
  }

  /**
   * @return <code>true</code> if trees built keep line numbers.
   */
  public boolean isLineNumbering() {
    return lineNumbering;
  }

  /**
   * @param backwardsCompatible <code>true</code> for XPath 1.0 compatibility.
   * @return The static type checker.
   */
  public TypeChecker getTypeChecker(boolean backwardsCompatible) {
    return new TypeChecker();
  }

  /**
   * @return The type hierarchy.
   */
  public TypeHierarchy getTypeHierarchy() {
    return new TypeHierarchy(this);
  }

  /**
   * @return Never: XQuery Update needs the Enterprise Edition's pending update list.
   */
  public PendingUpdateList newPendingUpdateList() {
    throw new UnsupportedOperationException("XQuery Update needs the Enterprise Edition");
  }

  /**
   * BaseX has one tree model.
   *
   * @param treeModel The tree model.
   */
  public void setTreeModel(int treeModel) {
  }

  /**
   * BaseX does not validate source documents against schemas.
   *
   * @param mode The validation mode.
   */
  public void setSchemaValidationMode(int mode) {
  }

  /**
   * BaseX does not validate results against schemas.
   *
   * @param warnings <code>true</code> to report validation errors as warnings.
   */
  public void setValidationWarnings(boolean warnings) {
  }

  /**
   * @param className The class of the XML reader that parses source documents.
   */
  public void setSourceParserClass(String className) {
    this.sourceParserClass = className;
  }

  /**
   * The stand-in parses no stylesheets.
   *
   * @param className The class of the XML reader that parses stylesheets.
   */
  public void setStyleParserClass(String className) {
  }

  /**
   * @return The options for parsing source documents.
   */
  public ParseOptions getParseOptions() {
    return parseOptions;
  }

  /**
   * @param options The options for parsing source documents: the rule that strips all whitespace
   *                text nodes applies to the documents built here and to those that queries read.
   */
  public void setParseOptions(ParseOptions options) {
    parseOptions = options;
    context.options.set(MainOptions.STRIPWS, options.getSpaceStrippingRule() instanceof AllElementsSpaceStrippingRule);
  }

  /**
   * @return The static context that new ones copy.
   */
  public StaticQueryContext getDefaultStaticQueryContext() {
    return defaultStaticQueryContext;
  }

  /**
   * @return A new static context, with the default one's error reporter, or else the factory's.
   */
  public StaticQueryContext newStaticQueryContext() {
    ErrorReporter reporter = defaultStaticQueryContext.getErrorReporter();
    return new StaticQueryContext(this, reporter != null ? reporter : errorReporterFactory.apply(this));
  }

  /**
   * @param className A class name.
   * @return A new instance of the class.
   * @throws XPathException If the class cannot be loaded or instantiated.
   */
  public Object getInstance(String className) throws XPathException {
    try {
      return Class.forName(className).getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException | LinkageError e) {
      throw new XPathException("Cannot load the class " + className + ": " + e, e);
    }
  }

  /**
   * Parses a source document; a SAX source without a reader is read with the source parser class.
   *
   * @param source The source.
   * @return The document.
   * @throws XPathException If it cannot be parsed.
   */
  public TreeInfo buildDocumentTree(Source source) throws XPathException {
    if (source instanceof SAXSource && ((SAXSource) source).getXMLReader() == null && sourceParserClass != null) {
      ((SAXSource) source).setXMLReader((XMLReader) getInstance(sourceParserClass));
    }
    Document document = parse(source);
    if (context.options.get(MainOptions.STRIPWS)) {
      stripWhitespace(document);
    }
    try {
      return new BaseXNode(new DBNode(new DOMWrapper(document, source.getSystemId(), context.options)));
    } catch (java.io.IOException e) {
      throw new XPathException(e.getMessage(), e);
    }
  }

  /**
   * @param node A node whose whitespace text nodes are removed, at every depth.
   */
  private static void stripWhitespace(Node node) {
    for (Node child = node.getFirstChild(), next; child != null; child = next) {
      next = child.getNextSibling();
      if (child.getNodeType() == Node.TEXT_NODE && Whitespace.trimWhitespace(child.getNodeValue()).length() == 0) {
        node.removeChild(child);
      } else {
        stripWhitespace(child);
      }
    }
  }

  /**
   * @param name The name of the mode.
   * @param info The compiler settings.
   * @return A new mode.
   */
  public SimpleMode makeMode(StructuredQName name, CompilerInfo info) {
    return new SimpleMode(name);
  }

  /**
   * @return The settings of the XSLT compiler.
   */
  public CompilerInfo getDefaultXsltCompilerInfo() {
    return defaultXsltCompilerInfo;
  }

  /**
   * @return New compiler settings.
   */
  public CompilerInfo makeCompilerInfo() {
    return new CompilerInfo();
  }

  /**
   * @return The BaseX context that runs the queries of this configuration.
   */
  public Context getBaseXContext() {
    return context;
  }

  /**
   * @param uri      A collation URI.
   * @param collator The collation it names.
   */
  public void registerCollation(String uri, StringCollator collator) {
    collations.put(uri, collator);
  }

  /**
   * @param uri A collation URI.
   * @return The collation registered under it, the codepoint collation for its own URI, or
   *         <code>null</code>.
   */
  public StringCollator getCollation(String uri) {
    CodepointCollator codepoint = CodepointCollator.getInstance();
    return codepoint.getCollationURI().equals(uri) ? codepoint : collations.get(uri);
  }
}
