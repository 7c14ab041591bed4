/*
 * Compiles an XQuery text once in the constructor, then runs it through the JAXP Transformer-style
 * transform method. The constructor first rejects library modules, then configures the shared
 * Saxon configuration. That configuration comes from a Saxon configuration file, from scenario
 * advanced options, or from global options. The constructor then compiles the query and merges the
 * query's serialization declarations into the output properties. Compile problems are gathered by
 * one accumulating error listener and thrown together as an ErrorListException. transform hands
 * the source and stored parameters to runXQuery. runXQuery builds a dynamic context and then
 * either applies updates to disk, wraps the results in a document, or serializes them directly.
 */
package com.valtevik.saxon.transformer.xquery.transformer;

import com.valtevik.saxon.transformer.xquery.error.XQAccumulatingErrorReporterListener;
import com.valtevik.saxon.transformer.xquery.module.XQueryModuleURIResolver;
import com.valtevik.saxon.transformer.xquery.module.XQueryModuleUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;

import net.sf.saxon.Configuration;
import net.sf.saxon.Controller;
import net.sf.saxon.lib.Initializer;
import net.sf.saxon.lib.ResourceResolverWrappingURIResolver;
import net.sf.saxon.om.DocumentPool;
import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.om.TreeInfo;
import net.sf.saxon.query.DynamicQueryContext;
import net.sf.saxon.query.QueryResult;
import net.sf.saxon.query.StaticQueryContext;
import net.sf.saxon.query.UpdateAgent;
import net.sf.saxon.query.XQueryExpression;
import net.sf.saxon.serialize.SerializationProperties;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.StringValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.sync.basic.util.URLUtil;
import ro.sync.document.DocumentPositionedInfo;
import ro.sync.ecss.dom.wrappers.mutable.AuthorSource;
import ro.sync.ecss.dom.wrappers.mutable.DocumentWrapper;
import ro.sync.ecss.dom.wrappers.mutable.MutableNodeModelBuilder;
import ro.sync.exml.editor.xmleditor.ErrorListException;
import ro.sync.exml.editor.xmleditor.transform.ParamDescriptor;
import ro.sync.exml.editor.xmleditor.transform.advanced.SaxonHEAdvancedOptions;
import ro.sync.exml.editor.xmleditor.transform.advanced.XQuerySaxonEEAdvancedOptions;
import ro.sync.exml.options.Options;
import ro.sync.exml.plugin.transform.SaxonEdition;
import ro.sync.xml.parser.CatalogEnabledXMLReader;
import ro.sync.xml.parser.ParserCreator;

/**
 * The Saxon configuration used throughout as config, and the configure helpers, are inherited from
 * XQueryTransformerBase, which receives the Saxon edition.
 */
public class XQueryTransformer extends XQueryTransformerBase {

    /**
     * Logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(XQueryTransformer.class.getName());

    /**
     * If this instance is used for debugging.
     */
    public boolean isUsedForDebug;

    /**
     * Parameters to pass into the transformation process.
     */
    private final Map<ParamDescriptor, Object> parameters = new HashMap<>();


    /**
     * The object used to run XQuery
     */
    private XQueryExpression queryExpression;

    /**
     * The errors reported during compilation or evaluation. Also used to report error.
     */
    private final XQAccumulatingErrorReporterListener errorReporterListener;
    
    /**
     * Static query context to compile query expressions.
     */
    private final StaticQueryContext staticQueryContext;
    
    /**
     * Stores the output properties
     */
    private final Properties outputPropeties = new Properties();
  
    /**
     * If true wrap results in a new XML document.
     */
    private boolean wrap;

    /**
     * Used to enable or to disable the backup for the XQuery update operation
     */
    private boolean enableBackup = true;

    /**
     * Errors list.
     */
    private final List<DocumentPositionedInfo> errors = new ArrayList<>();

    /**
     * The base URI resolver (provided by Oxygen)
     */
    private final URIResolver uriResolver;
    
    /**
     * Throws ErrorListException when the text is a library module or when compilation produced any
     * error. When validationOnly is true, the runtime-only settings are skipped.
     */
    public XQueryTransformer(Source xQuerySource, URIResolver uriResolver, SaxonEdition saxonEdition,
                             SaxonHEAdvancedOptions advancedOptions, boolean validationOnly)
        throws IllegalArgumentException, TransformerConfigurationException, ErrorListException {
      super(saxonEdition);
      this.uriResolver = uriResolver;
        
        // The query text is read before any configuration so that library modules can be rejected
        // cheaply.
        String expression = XQueryTransformerUtil
                .getXQueryContent(xQuerySource);
        // Serves as the default encoding; an encoding declared in the query replaces it when the
        // compiled properties are copied in.
        outputPropeties.setProperty(OutputKeys.ENCODING, "UTF-8");
        String xquerySystemID = xQuerySource.getSystemId();
        // detectXQueryModule returns true when some 'module namespace' is not preceded by 'import'
        // plus one separator character. For example, 'module namespace m=...' at offset 0 counts,
        // while 'import module namespace m=...' does not.
        if(XQueryModuleUtil.detectXQueryModule(expression)) {
          ArrayList<DocumentPositionedInfo> l = new ArrayList<DocumentPositionedInfo>();
          l.add(new DocumentPositionedInfo(0, 
              "XQuery module validation/execution is not supported. Please validate/execute the main XQuery file.", xquerySystemID));
          throw new ErrorListException(l);
        }
        // The listener is created before any configuration step so it can be registered first. The
        // recovery policy is null when there are no scenario options.
        errorReporterListener
                = new XQAccumulatingErrorReporterListener(xquerySystemID,
                advancedOptions != null ? advancedOptions.getErrorRecoverPolicy() : null,
                                                          validationOnly);

        // must register the listener before loading...
        config.setErrorReporterFactory(c -> errorReporterListener);

        // Indicate if the configuration could be done from the saxon configuration file or not.
        boolean configuredFromConfigurationFile = false;

        // Picks one of three setups: a Saxon configuration file named in the scenario, the
        // scenario's own options, or the global options.
        if (advancedOptions != null) {
          if (advancedOptions.isUseConfigFile()) {
            try {
              configuredFromConfigurationFile(advancedOptions, xquerySystemID, validationOnly);
              // The flag is set only after loading returns normally. A failed load therefore
              // leaves it false, and the defaults applied further down still take effect.
              configuredFromConfigurationFile = true;
            } catch (Exception ex) {
              // Could not find Saxon's configuration file from transformation scenario options.
              // Create transformer from Oxygen options
            }
          } else {

            //Tree Model.
            configureTreeModel(advancedOptions);

            // When only validating, external functions, whitespace stripping, recovery policy and
            // schema validation are left untouched. The tree model is still set.
            if (!validationOnly) {

              configureExternalFunctionCalls(advancedOptions);

              configureStripWhitespaces(advancedOptions.getStripWS());

              //Error recover policy.
              configureErrorRecoverPolicy(advancedOptions.getErrorRecoverPolicy());

              //Schema validation
              configureSchemaValidation(advancedOptions);
            }

            // Update, backup and bytecode settings apply only to Enterprise advanced options.
            // Other options keep enableBackup at its initial true.
            if (advancedOptions instanceof XQuerySaxonEEAdvancedOptions) {
              boolean enableXQueryUpdate = ((XQuerySaxonEEAdvancedOptions) advancedOptions).isEnableXQueryUpdate();
              configureXQueryUpdate(enableXQueryUpdate);
              enableBackup = ((XQuerySaxonEEAdvancedOptions) advancedOptions).isEnableBackup();
              configureByteCode();
            }

            //Enable Optimization      
            configureOptimizationLevel(advancedOptions.isOptimizationEnabled());
          }

        } else {
          // Mirrors the scenario path, using global option keys instead.
          if (Options.getInstance().getBooleanProperty("xquery.saxon.use.config.file")) {
            try {
              configureFromConfigurationFileFromOxygenOptions(xquerySystemID, validationOnly);
              configuredFromConfigurationFile = true;
            } catch (Exception ex) {
              // Could not find Saxon's configuration file from global options.
              // Create transformer from Oxygen options
            }
          } else {
            //Enable Optimization      
            configureOptimizationLevel(Options.getInstance().getBooleanProperty("xquery.enable.optimizations"));
            if (!validationOnly) {
              // Whether the PE is allowing or not calls to extension functions
              config.setBooleanProperty("http://saxon.sf.net/feature/allow-external-functions", Options.getInstance()
                      .getBooleanProperty("xquery.allow.calls.on.extension.functions"));
              //Control which whitespace nodes appear in the document tree.
              configureStripWhitespaces(Options.getInstance().getStringProperty("xquery.strip.ws"));

              //Set Schema validation
              configureSchemaValidationFromOxygenOptions();
              // Use Saxon's bytecode execution.
              configureByteCode();
            }
            // Update support and backup are set even in validation-only mode, since they affect
            // how the query compiles and runs.
            configureXQueryUpdate(Options.getInstance().getBooleanProperty("saxon.enable.xquery.update"));
            enableBackup = Options.getInstance().getBooleanProperty("enable.xquery.backup");
          }
        }

        // Applied only when no configuration file was loaded, so settings from such a file are not
        // overwritten.
        if (!configuredFromConfigurationFile) {
          // The default XMLSchema processor version to use
          config.setConfigurationProperty("http://saxon.sf.net/feature/xsd-version", Options.getInstance().getStringProperty("default.xml.schema.version"));
          configureSaxonEELicensedFeaturesFromOxygen();
        }

        // Enable module URI resolver
        config.setModuleURIResolver(new XQueryModuleURIResolver(uriResolver));
        // Saxon specific flag for line numbering
        config.setLineNumbering(true);
  
        // Wrapping is controlled only by the global option, even when scenario options are given.
        if (Options.getInstance().getBooleanProperty("xquery.wrap.result")) {
            wrap = true;
        }
        // With a null resolver, the configuration keeps its existing resource resolver.
        // getURIResolver later unwraps this wrapper.
        if (uriResolver != null) {
            config.setResourceResolver(new ResourceResolverWrappingURIResolver(uriResolver));
        }
        // Registers the accumulating listener again, on the configuration and on the default
        // static context. Compile and run errors then reach it even though the configuration was
        // loaded from a file.
        if (configuredFromConfigurationFile) {
            // Reporter added to the configuration from the configuration file.
            config.setErrorReporterFactory(c -> errorReporterListener);
            config.getDefaultStaticQueryContext().setErrorReporter(errorReporterListener);
        }

        // The initializer class comes only from scenario options. A null or empty name skips this
        // step.
        String initializerClass = null;
        if (advancedOptions != null) {
            initializerClass = advancedOptions.getInitializer();
        }
        if (initializerClass != null && initializerClass.length() > 0) {
            try {
              // config.getInstance creates the named class, and the initializer may then change
              // the configuration. Either failure is reported as a warning, and construction
              // continues.
              Initializer initializer = (Initializer) config.getInstance(initializerClass);
              initializer.initialize(config);
            } catch (XPathException err) {
              try {
                errorReporterListener.warning(new TransformerException(
                    "Unable to instantiate the specified initializer. Please add the required "
                    + "jars in the associated scenario extensions. " + err.getMessage(),
                    err));
              } catch (TransformerException e) {} 
            } catch (TransformerException err) {
              try {
                errorReporterListener.warning(new TransformerException(
                    "Transformation initialization ecountered problems: " + err.getMessage(),
                    err));
              } catch (TransformerException e) {} 
            }
        }

        // Use catalog enabled parsers for source documents and queries.
        config.setSourceParserClass(CatalogEnabledXMLReader.class.getName());
        // The same catalog-enabled reader is used for parsing queries and stylesheet-type inputs.
        config.setStyleParserClass(CatalogEnabledXMLReader.class.getName());

        // Create the static query context 
        staticQueryContext = config.newStaticQueryContext(); 
        // Relative module imports and doc() URIs resolve against the query's own location. Imports
        // then go through XQueryModuleURIResolver.
        staticQueryContext.setBaseURI(xquerySystemID);
        // Compile the query
        DocumentPositionedInfo dpi = null;
        try {
          // Set Saxon EE licensed query properties.
          staticQueryContext.setSchemaAware(config.isLicensedFeature(Configuration.LicenseFeature.ENTERPRISE_XQUERY));
          // Schema awareness is enabled only when the Enterprise XQuery feature is licensed.
          staticQueryContext.setErrorReporter(errorReporterListener);
          // If compilation throws, queryExpression stays null, and the error handling below relies
          // on that.
          queryExpression = staticQueryContext.compileQuery(expression);
          // Serialization options declared in the query are copied over the defaults. A query
          // declaring encoding 'ISO-8859-1' therefore replaces the initial UTF-8.
          SerializationProperties primarySerializationProperties = queryExpression.getExecutable().getPrimarySerializationProperties();
          Properties saxonOutputProps = primarySerializationProperties.getProperties();
          Iterator<?> iter = saxonOutputProps.keySet().iterator();
          // convert output properties to <String,String> format
          while (iter.hasNext()) {
            // The key set is untyped, so each key is turned into a String before copying.
            String key = String.valueOf(iter.next());
            outputPropeties.setProperty(key, saxonOutputProps.getProperty(key));
          }
          // A global formatting option decides indentation only when the query itself did not
          // declare it.
          if(saxonOutputProps.get(OutputKeys.INDENT) == null){
            boolean indent = Options.getInstance().getBooleanProperty("xquery.format.transformer.output");
            outputPropeties.setProperty(OutputKeys.INDENT, indent ? "yes" : "no");
          }
        } catch (Exception e) {
            // Keeps only the simple class name: 'java.lang.IllegalStateException' has its last dot
            // at 9, so idx is 10 and the result is 'IllegalStateException'. A name without a dot
            // gives idx 0 and is kept whole.
            String classStrictName = e.getClass().getName();
            int idx = classStrictName.lastIndexOf('.') + 1;
            if (idx > 0 && idx < classStrictName.length()) {
                classStrictName = classStrictName.substring(idx);
            }
            if (e instanceof XPathException) {
                XPathException xpe = (XPathException) e;
                // Skips an exception the listener has just handled, so it does not appear twice in
                // the error list.
                if (! errorReporterListener.wasLastProcessed(xpe)) {
                    // avoid reporting twice the same error
                    try {
                      // A null expression means compilation itself failed, which is fatal.
                      // Otherwise the failure came afterwards, while reading serialization
                      // properties.
                      if(queryExpression == null) {
                        errorReporterListener.fatalError(xpe);
                      } else {
                        errorReporterListener.error(xpe);
                      }
                    } catch(TransformerException ex) {
                    }
                }
            } else {
                // Only non-XPath exceptions go here. The entry text joins the short class name and
                // the message, e.g. 'NullPointerException-null'.
                dpi = new DocumentPositionedInfo(3,
                                                 classStrictName + "-" + e.getMessage(),
                                                 xquerySystemID);
            }
        }

        // The list is rebuilt from what the listener gathered, followed by the non-XPath entry if
        // any.
        errors.clear();
        errors.addAll(errorReporterListener.getDPIErrorList());

        if (dpi != null) {
          // Add the error caught for an exception that is not an XPath exception.
          errors.add(dpi);
        }

        // Any entry at all aborts construction, and the same list object is what getErrorList
        // returns.
        if (!errors.isEmpty()) {
            // report errors as exception too
            throw new ErrorListException(errors);
        }
    }

    /**
     * The configuration is shared: changes made through it also affect every later transform of
     * this instance.
     */
    public Configuration getConfiguration() {
      return config;
    }
    
    @Override
    public void transform(Source source, Result result) throws TransformerException {
        // A null source is allowed and runs the query without a context item; a null result is
        // not.
        if(result == null) {
          throw new IllegalArgumentException("Result must be a non null.");
        }
        // Always passes the instance's own parameter map.
        runXQuery(source, result, parameters);
    }

    @Override
    public void setParameter(String name, Object value) {
        // getParameter builds a descriptor from a name in the same way, so a lookup by name
        // depends on ParamDescriptor equality.
        parameters.put(new ParamDescriptor(name), value);
    }

    /**
     * This overload keeps the prefix and namespace that runXQuery uses to build the parameter's
     * qualified name.
     */
    public void setParameter(ParamDescriptor pd, Object value) {
        parameters.put(pd, value);
    }

    @Override
    public Object getParameter(String name) {
        return parameters.get(new ParamDescriptor(name));
    }

    @Override
    public void clearParameters() {
        parameters.clear();
    }

    @Override
    public void setURIResolver(URIResolver resolver) {
      // Does nothing when the inherited configuration is null.
      if(config != null) {
        config.setResourceResolver(new ResourceResolverWrappingURIResolver(resolver));
      }
    }

    @Override
    public URIResolver getURIResolver() {
      // Returns the wrapped JAXP resolver only if the resource resolver is the wrapper set by this
      // class; otherwise it returns null.
      if(config != null && config.getResourceResolver() instanceof ResourceResolverWrappingURIResolver) {
        return ((ResourceResolverWrappingURIResolver)config.getResourceResolver()).getWrappedURIResolver();
      }
      return null;
    }

    /**
     * Output properties come only from the query and the defaults.
     */
    @Override
    public void setOutputProperties(Properties properties) {
        // Not supported.
    }

    @Override
    public Properties getOutputProperties() {
        // Returns the live object, so a caller changing it also changes what later runs serialize
        // with.
        return outputPropeties;
    }

    /**
     * Ignored for the same reason as setOutputProperties.
     */
    @Override
    public void setOutputProperty(String name, String value) {
        // Not supported.
    }

    @Override
    public String getOutputProperty(String prop) {
        return outputPropeties.getProperty(prop);
    }


    @Override
    public void setErrorListener(ErrorListener errorListener) {
        // The given listener is wrapped inside the accumulating listener, which stays the reporter
        // everywhere.
        errorReporterListener.setWrappedErrorListener(errorListener);
    }

    @Override
    public ErrorListener getErrorListener() {
        return errorReporterListener;
    }

    /**
     * The query must have compiled successfully; otherwise the constructor threw. A null parameter
     * map sets no parameters.
     */
    void runXQuery(Source source,
                   Result jaxpResult,
                   Map<ParamDescriptor, Object> parameters)
            throws TransformerException {

         // A fresh dynamic context is made per run, so parameters and the context item do not
         // carry over between runs.
         DynamicQueryContext dynamicQueryContext = new DynamicQueryContext(config);
         dynamicQueryContext.setErrorReporter(errorReporterListener);
         if (parameters != null) {
           Set<ParamDescriptor> pds = parameters.keySet();
           Iterator<ParamDescriptor> iter = pds.iterator();
           while (iter.hasNext()) {
             ParamDescriptor pd = iter.next();
             Object value = parameters.get(pd);
             // Strings become StringValue so they pass the GroundedValue check. Values of other
             // types that are not already Saxon values are logged and skipped.
             if (value instanceof String) {
               value = new StringValue((String) value);
             }
             if (value instanceof GroundedValue) {
               GroundedValue seq = (GroundedValue) value;
               // The parameter's qualified name is built from the descriptor's prefix, namespace
               // and local name.
               dynamicQueryContext.setParameter(new StructuredQName(pd.getPrefix(), pd.getNamespace(),
                   pd.getLocalName()), seq);
             } else {
               logger.warn("Skip setting parameter: {}. Parameter value should be a Sequence but it is: {}", pd, value);
             }
           }
         }
         
        // This decides both the tree model and which of the three execution paths runs below.
        boolean isXQueryUpdateExpression = queryExpression.isUpdateQuery();
        // The tree model is changed on the shared configuration, before the context document is
        // built, and remains changed for later runs of this instance.
        if (isXQueryUpdateExpression) {
          // update queries use the linked tree model
          config.setTreeModel(0);
        }

        if (source != null) {
          Source initial = source;
          // Create catalog enabled sources.
          source = ParserCreator.createCatalogSource(source);
          if (source != null) {
            TreeInfo documentTree = null;
            // Author sources have their context set up on the editor's node model, with no
            // document tree built.
            if (source instanceof AuthorSource) {   
              // Initialize query context    
              MutableNodeModelBuilder.initializeQueryContext((AuthorSource)source, config, dynamicQueryContext);
            } else {
              // Built with the configuration's tree model, which is the linked tree when the query
              // is an update.
              documentTree = staticQueryContext.getConfiguration().buildDocumentTree(source);
              dynamicQueryContext.setContextItem(documentTree.getRootNode());
            }
          } else {
            throw new XPathException("Source " + initial + " is not SAXSource or StreamSource or DOMSource.");
          }
        }
        
        // Exactly one path runs: update with write-back, wrapped serialization, or direct
        // serialization into the result.
        if (isXQueryUpdateExpression) {
          executeXUpdate(queryExpression, outputPropeties, dynamicQueryContext);
        } else if (wrap) {
          SequenceIterator resultAsSequence = queryExpression.iterator(dynamicQueryContext);
          // Line numbering is switched off on the shared configuration before the results are
          // wrapped.
          config.setLineNumbering(false);
          // The result items are placed inside a new document node, which is serialized with the
          // merged properties.
          NodeInfo resultDoc = QueryResult.wrap(resultAsSequence, config);
          QueryResult.serialize(resultDoc, jaxpResult, outputPropeties);
        } else {
          queryExpression.run(dynamicQueryContext,
                              jaxpResult,
                              outputPropeties);
        } 
    }

    /**
     * update operation
     */
    private void executeXUpdate(XQueryExpression expr, Properties outputProps, DynamicQueryContext dynamicEnv) throws XPathException {
      // runUpdate calls this agent for each document the query changed.
      UpdateAgent agent = new UpdateAgent() {
        public void update(NodeInfo node, Controller controller) throws XPathException {
          try {
            // DocumentWrapper nodes are left untouched by the agent; only other documents are
            // written back.
            if (!(node instanceof DocumentWrapper)) {
              DocumentPool pool = controller.getDocumentPool();
              // Only documents held in the pool have a URI. Per the warning text, those are the
              // ones read with doc().
              String documentURI = pool.getDocumentURI(node);
              if (documentURI != null) {
                if (enableBackup) {
                  try {
                    // Any existing backup is removed before the rewrite, e.g. 'file:/d/a.xml.bak'
                    // for 'file:/d/a.xml'. The backup flag is then passed to rewriteToDisk.
                    File backupFile = URLUtil.getCanonicalFileFromFileUrl(new URL(documentURI + ".bak"));
                    if(backupFile != null) {
                      backupFile.delete();
                    }
                  } catch (MalformedURLException e) {
                  }
                }
                // Writes the changed document back to its URI using the merged output properties.
                QueryResult.rewriteToDisk(node, outputProps, enableBackup, null);
                // One warning per rewritten file tells the user which files changed on disk.
                errorReporterListener.warning(new TransformerException("File " + documentURI
                                                                       + " was modified by the XQuery Update statement"));
              } else {
                try {
                  errorReporterListener.warning(new TransformerException(node
                                                                         + " Updated document discarded because it was not read using doc()"));
                } catch (TransformerException e) {
                }
              }
            }
          } catch (TransformerException err) {
            try {
              // Write failures are reported to the listener rather than propagated out of the
              // agent.
              errorReporterListener.error(err);
            } catch (TransformerException e) {
            }
          }
        }
      };

      // Runs the update query; each changed document is handed to the agent above.
      expr.runUpdate(dynamicEnv, agent);
    }
    
    /**
     * Returns the live list of compile-time errors, the same one thrown in the constructor's
     * ErrorListException.
     */
    public List<DocumentPositionedInfo> getErrorList() {
      return errors;
    }
}
