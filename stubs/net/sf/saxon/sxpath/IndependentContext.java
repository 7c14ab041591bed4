// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.sxpath;

import java.util.HashMap;
import java.util.Map;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.Binding;
import net.sf.saxon.expr.PackageData;
import net.sf.saxon.expr.parser.RetainedStaticContext;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.functions.FunctionLibrary;
import net.sf.saxon.functions.FunctionLibraryList;
import net.sf.saxon.functions.registry.XSLT30FunctionSet;
import net.sf.saxon.lib.NamespaceConstant;
import net.sf.saxon.om.NamespaceResolver;
import net.sf.saxon.om.NamespaceUri;
import net.sf.saxon.om.StructuredQName;

/**
 * Stand-in for the engine's static context of a free-standing XPath expression: declared namespaces
 * (xml, xs and fn to start with) and variables, each variable in the next slot, and a function
 * library (the built-in functions and the configuration's extension functions to start with).
 */
public class IndependentContext implements StaticContext {

  private final Configuration config;
  private final PackageData packageData;
  private final Map<String, String> namespaces = new HashMap<>(Map.of("xml", NamespaceConstant.XML,
      "xs", NamespaceConstant.SCHEMA, "fn", NamespaceConstant.FN, "", ""));
  private final Map<StructuredQName, XPathVariable> variables = new HashMap<>();
  private FunctionLibrary functionLibrary;

  /**
   * @param config The configuration.
   */
  public IndependentContext(Configuration config) {
    this.config = config;
    this.packageData = new PackageData(config);
    FunctionLibraryList libraries = new FunctionLibraryList();
    libraries.addFunctionLibrary(XSLT30FunctionSet.getInstance());
    libraries.addFunctionLibrary(config.getIntegratedFunctionLibrary());
    this.functionLibrary = libraries;
  }

  @Override
  public Configuration getConfiguration() {
    return config;
  }

  @Override
  public PackageData getPackageData() {
    return packageData;
  }

  /**
   * @param prefix A prefix, "" for the default namespace of elements.
   * @param uri    Its namespace.
   */
  public void declareNamespace(String prefix, String uri) {
    namespaces.put(prefix, uri);
  }

  @Override
  public NamespaceResolver getNamespaceResolver() {
    return (prefix, useDefault) -> namespaces.containsKey(prefix) ? NamespaceUri.of(namespaces.get(prefix)) : null;
  }

  /**
   * @param name The name of a variable.
   * @return Its declaration, in the next slot.
   */
  public XPathVariable declareVariable(StructuredQName name) {
    XPathVariable variable = new XPathVariable(name, variables.size());
    variables.put(name, variable);
    return variable;
  }

  @Override
  public Binding bindVariable(StructuredQName name) {
    return variables.get(name);
  }

  /**
   * @param library The functions that calls bind to.
   */
  public void setFunctionLibrary(FunctionLibrary library) {
    this.functionLibrary = library;
  }

  @Override
  public FunctionLibrary getFunctionLibrary() {
    return functionLibrary;
  }

  @Override
  public int getXPathVersion() {
    return 31;
  }

  @Override
  public RetainedStaticContext makeRetainedStaticContext() {
    RetainedStaticContext retained = new RetainedStaticContext(config);
    retained.setPackageData(packageData);
    return retained;
  }

  /**
   * Writes the warning to the standard error stream.
   */
  @Override
  public void issueWarning(String message, Location location) {
    System.err.println("Warning: " + message);
  }
}
