// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.Component;
import net.sf.saxon.expr.PackageData;
import net.sf.saxon.expr.accum.AccumulatorRegistry;
import net.sf.saxon.expr.instruct.GlobalContextRequirement;
import net.sf.saxon.functions.FunctionLibraryList;
import net.sf.saxon.functions.registry.XSLT30FunctionSet;
import net.sf.saxon.om.SpaceStrippingRule;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.serialize.CharacterMap;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.DecimalFormatManager;
import net.sf.saxon.trans.KeyManager;
import net.sf.saxon.trans.Mode;
import net.sf.saxon.trans.SymbolicName;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's compiled stylesheet package, as the stand-in's XSLT compiler leaves
 * it: unnamed, XSLT 3.0, with no components, keys, accumulators, character maps, output
 * definitions or schemas, and its function library made when the package is.
 */
public class StylesheetPackage extends PackageData {

  /** The configuration. */
  protected final Configuration config;
  /** What the package needs of the global context item, or <code>null</code>. */
  protected GlobalContextRequirement globalContextRequirement;
  /** Components not visible outside the package. */
  protected final Map<SymbolicName, Component> hiddenComponents = new HashMap<>();
  /** Components of used packages that this one overrides. */
  protected final Map<SymbolicName, Component> overriddenComponents = new HashMap<>();
  /** The key definitions. */
  protected final KeyManager keyManager = new KeyManager();
  /** The rules for stripping whitespace, or <code>null</code>. */
  protected SpaceStrippingRule stripperRules;
  /** The namespaces of the schemas imported. */
  protected final Set<String> schemaIndex = new HashSet<>();
  /** The unnamed output definition. */
  protected final Properties defaultOutputProperties = new Properties();
  /** The named output definitions. */
  protected final Map<StructuredQName, Properties> namedOutputProperties = new HashMap<>();
  private final FunctionLibraryList functionLibrary = new FunctionLibraryList();

  /**
   * @param config The configuration.
   */
  public StylesheetPackage(Configuration config) {
    super(config);
    this.config = config;
    functionLibrary.addFunctionLibrary(XSLT30FunctionSet.getInstance());
    functionLibrary.addFunctionLibrary(config.getIntegratedFunctionLibrary());
    addIxslFunctionLibrary(functionLibrary);
  }

  /**
   * Adds the library of the interactive XSLT extension: none in the base edition.
   *
   * @param functionLibrary The function library of the package.
   */
  protected void addIxslFunctionLibrary(FunctionLibraryList functionLibrary) {
  }

  /**
   * @return The function library of the package.
   */
  public FunctionLibraryList getFunctionLibrary() {
    return functionLibrary;
  }

  /**
   * @param presenter Where the package is written.
   * @throws XPathException Always: exporting needs the Enterprise Edition.
   */
  public void export(ExpressionPresenter presenter) throws XPathException {
    throw new XPathException("Exporting a package needs the Enterprise Edition");
  }

  /**
   * @return The name of the package, <code>null</code> for none.
   */
  public String getPackageName() {
    return null;
  }

  /**
   * @return The XSLT version, times ten.
   */
  public int getVersion() {
    return 30;
  }

  /**
   * @return The default mode, <code>null</code> for the unnamed one.
   */
  public Mode getDefaultMode() {
    return null;
  }

  /**
   * @return <code>true</code> if type annotations are stripped from input.
   */
  public boolean isStripsTypeAnnotations() {
    return false;
  }

  /**
   * @return The version of the package, <code>null</code> for none.
   */
  public String getPackageVersion() {
    return null;
  }

  /**
   * @return <code>true</code> if the package imports schemas.
   */
  public boolean isSchemaAware() {
    return !schemaIndex.isEmpty();
  }

  /**
   * @return The packages this one uses.
   */
  public List<StylesheetPackage> getUsedPackages() {
    return new ArrayList<>();
  }

  /**
   * @return The visible components.
   */
  public Map<SymbolicName, Component> getComponentIndex() {
    return new HashMap<>();
  }

  /**
   * @return The character maps.
   */
  public Iterable<CharacterMap> getCharacterMapIndex() {
    return new ArrayList<>();
  }

  /**
   * @return The decimal formats.
   */
  public DecimalFormatManager getDecimalFormatManager() {
    return new DecimalFormatManager();
  }

  /**
   * @return The accumulators.
   */
  public AccumulatorRegistry getAccumulatorRegistry() {
    return new AccumulatorRegistry();
  }
}
