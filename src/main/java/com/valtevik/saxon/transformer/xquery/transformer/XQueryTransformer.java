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
import java.util.Optional;
import java.util.Properties;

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
import net.sf.saxon.lib.ResourceResolver;
import net.sf.saxon.lib.ResourceResolverWrappingURIResolver;
import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.query.DynamicQueryContext;
import net.sf.saxon.query.QueryResult;
import net.sf.saxon.query.StaticQueryContext;
import net.sf.saxon.query.UpdateAgent;
import net.sf.saxon.query.XQueryExpression;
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
import ro.sync.exml.options.Options;
import ro.sync.exml.plugin.transform.SaxonEdition;
import ro.sync.xml.parser.CatalogEnabledXMLReader;
import ro.sync.xml.parser.ParserCreator;

/**
 * Transformer implementation, which is used for the XQuery transformation.
 */
public class XQueryTransformer extends XQueryTransformerBase {
	
  /**
   * Logger.
   */
  private static final Logger logger = LoggerFactory.getLogger(XQueryTransformer.class.getName());

	/**
	 * Flag indicating if this transformer is used for debugging.
	 */
	public boolean isUsedForDebug;

	/**
	 * Get the name of an exception class without its package.
	 * 
	 * @param e The exception.
	 * @return the exception class name.
	 */
	private static String getExceptionClassStrictName(Exception e) {
		String classStrictName = e.getClass().getName();
		// Index just past the last dot, or 0 when there is none. "java.io.IOException" gives 7 + 1
		// = 8 and becomes "IOException"; a name with no dot is kept whole.
		int idx =  classStrictName.lastIndexOf('.') + 1;
		// A name ending in a dot gives an index equal to its length and is also kept whole.
		if(idx > 0 && idx < classStrictName.length()) {
			classStrictName = classStrictName.substring(idx);
		}
		return classStrictName;
	}

	/**
	 * The parameters for this specific XQuery transformation.
	 */
	private final Map<ParamDescriptor, Object> parameters = new HashMap<>();

	/**
	 * Compiled XQuery expression.
	 */
	private XQueryExpression queryExpression;

	/**
	 * Wrapper for Oxygen error listener.
	 */
	private final XQAccumulatingErrorReporterListener errorReporterListener;

	/**
	 * Saxon query context.
	 */
	private final StaticQueryContext staticQueryContext;

	/**
	 * Serialization Properties.
	 */
	private final Properties outputPropeties = new Properties();

	/**
	 * <code>true</code> - wrap XML.
	 */
	private final boolean wrap;

	/**
	 * <code>true</code> - enable backup of the files modified by XQuery Update.
	 */
	private final boolean enableBackup;

	/**
	 * List containing the errors detected during the XQuery compilation.
	 */
	private final List<DocumentPositionedInfo> errors = new ArrayList<>();

	/**
	 * URI resolver used for multiple documents being involved in the transformation
	 */
	private final URIResolver uriResolver;

	/**
	 * Constructor.
	 * 
	 * @param xqSource        Source.
	 * @param uriResolver     URI resolver. If the param is <code>null</code> the default URIResolver is used.
	 * @param saxonEdition    Saxon edition.
	 * @param advancedOptions Advanced options.
	 * @param validationOnly  <code>true</code> for validation.
	 * @throws IllegalArgumentException            If the source cannot be read.
	 * @throws TransformerConfigurationException   Transformer compilation error.
	 * @throws ErrorListException If a compilation error occurred.
	 */
	public XQueryTransformer(
			final Source xqSource,
			final URIResolver uriResolver,
			final SaxonEdition saxonEdition,
			final SaxonHEAdvancedOptions advancedOptions,
			final boolean validationOnly
	) throws IllegalArgumentException, TransformerConfigurationException, ErrorListException {
		super(saxonEdition);

		this.uriResolver = uriResolver;
		String expression = XQueryTransformerUtil.getXQueryContent(xqSource);
		// UTF-8 is only a default; an encoding declared by the query replaces it when
		// transferSaxonProperties copies the compiled query's serialization settings.
		this.outputPropeties.setProperty(OutputKeys.ENCODING, "UTF-8");
		String xquerySystemID = xqSource.getSystemId();
		// Library modules are rejected before any Saxon setup, with an ErrorListException holding
		// a single entry and no compilation attempted.
		checkXQueryModule(expression, xquerySystemID);

		this.errorReporterListener =
				new XQAccumulatingErrorReporterListener(
						xquerySystemID,
						advancedOptions != null ? advancedOptions.getErrorRecoverPolicy() : null,
						validationOnly);
		// Installed before configure() so the configurator runs with it in place; it is installed
		// again below when a configuration file was used.
		this.config.setErrorReporterFactory(c -> this.errorReporterListener);

		IXQueryTransformerConfigurator configurator = XQueryTransformerConfiguratorFactory.createConfigurator(
				advancedOptions, xquerySystemID, validationOnly);
		configurator.configure(this);

		this.enableBackup = configurator.shouldEnabledBackup();
		// The XSD version and licensed features come from Oxygen options only when no Saxon
		// configuration file was used; otherwise the file's settings stay as loaded.
		if(! configurator.wasConfigurationFileUsed()) {
			this.config.setConfigurationProperty(
			    "http://saxon.sf.net/feature/xsd-version",
				Options.getInstance().getStringProperty("default.xml.schema.version")
			);
			configureSaxonEELicensedFeaturesFromOxygen();
		}

		// The module resolver is always installed, even when uriResolver is null.
		this.config.setModuleURIResolver(new XQueryModuleURIResolver(uriResolver));
		this.config.setLineNumbering(true);
		this.wrap = Options.getInstance().getBooleanProperty("xquery.wrap.result");
		// With a null resolver, Saxon keeps its own resource resolution.
		if (uriResolver != null) {
			this.config.setResourceResolver(new ResourceResolverWrappingURIResolver(uriResolver));
		}

		// The Saxon configuration file may override our error reporter,
		// so when a configuration file is used we set our error reporter again.
		if(configurator.wasConfigurationFileUsed()) {
		  this.config.setErrorReporterFactory(c -> this.errorReporterListener);

		  // The default static query context may also carry a reporter from the file, so it is
		  // reset too.
		  this.config.getDefaultStaticQueryContext().setErrorReporter(this.errorReporterListener);
		}

		// Runs after errorReporterListener is assigned, because initializer failures are reported
		// to it as warnings.
		this.setInitializer(advancedOptions == null ? null : advancedOptions.getInitializer());

		// Both source documents and style documents are parsed with the catalog-enabled reader.
		this.config.setSourceParserClass(CatalogEnabledXMLReader.class.getName());
		this.config.setStyleParserClass(CatalogEnabledXMLReader.class.getName());
		this.staticQueryContext = this.config.newStaticQueryContext();
		// The query's system ID is the base against which relative URIs in the query are resolved.
		this.staticQueryContext.setBaseURI(xquerySystemID);

		DocumentPositionedInfo dpi = null;
		try {
			this.staticQueryContext.setSchemaAware(this.config.isLicensedFeature(4));
			staticQueryContext.setErrorReporter(errorReporterListener);
			this.queryExpression = this.staticQueryContext.compileQuery(expression);
			// Needs a compiled query, so output properties are transferred only when compilation
			// succeeds.
			transferSaxonProperties();
		} catch (XPathException e) {
			// Errors the listener already handled are not reported twice. A null queryExpression
			// means compilation itself failed, which is reported as fatal.
			if (!this.errorReporterListener.wasLastProcessed(e)) {
				try {
					if (this.queryExpression == null) {
						this.errorReporterListener.fatalError(e);
					} else {
						this.errorReporterListener.error(e);
					}
				} catch (TransformerException e1) {
				}
			}
		} catch (Exception e) {
			// Any other failure becomes one entry with the message "ClassName-message", for
			// example "IOException-Stream closed".
			String classStrictName = getExceptionClassStrictName(e);
			dpi = new DocumentPositionedInfo(3,
			    classStrictName + "-" + e.getMessage(),
			    xquerySystemID);
		}

		// Any entry collected by the listener, or an unexpected exception, makes the constructor
		// throw, so a constructed transformer always starts with an empty error list.
		this.errors.clear();
		this.errors.addAll(errorReporterListener.getDPIErrorList());
		if (dpi != null) {
			this.errors.add(dpi);
		}

		if (!this.errors.isEmpty()) {
			throw new ErrorListException(this.errors);
		}
	}

	/**
	 * Check if a given XQuery expression is actually an XQuery module expression.
	 *
	 * @param xqueryContent The XQuery expression.
	 * @param xquerySystemID The XQuery document system id.
	 * @throws ErrorListException if the XQuery expression is a module.
	 */
	private static void checkXQueryModule(String xqueryContent, String xquerySystemID) throws ErrorListException {
		if (XQueryModuleUtil.detectXQueryModule(xqueryContent)) {
			ArrayList<DocumentPositionedInfo> list = new ArrayList<>();
			list.add(new DocumentPositionedInfo(0,
					"XQuery module validation/execution is not supported. Please validate/execute the main XQuery file.",
					xquerySystemID));
			throw new ErrorListException(list);
		}
	}

	/**
	 * Set the initializer class.
	 *
	 * @param initializerClass The initializer class.
	 */
	private void setInitializer(String initializerClass) {
		// A null or empty class name means no initializer is run.
		if (initializerClass != null && !initializerClass.isEmpty()) {
			try {
				try {
					// A failure here only adds a warning; construction still goes on.
					Initializer initializer = (Initializer) config.getInstance(initializerClass);
					initializer.initialize(config);
				} catch (XPathException e) {
					this.errorReporterListener.warning(
							new TransformerException(
									"Unable to instantiate the specified initializer. Please add the required jars in the associated scenario extensions. " +
											e.getMessage(), e));
				} catch (TransformerException e) {
					this.errorReporterListener.warning(
							new TransformerException("Transformation initialization ecountered problems: " + e.getMessage(),
									e));
				}
			} catch (TransformerException e) {
			}
		}
	}

	/**
	 * Transfer the output properties from Saxon.
	 */
	private void transferSaxonProperties() {
		// Every serialization property declared by the compiled query is copied over the defaults,
		// including the UTF-8 encoding.
		Properties saxonOutputProps = queryExpression.getExecutable().getPrimarySerializationProperties().getProperties();
		Iterator<?> iter = saxonOutputProps.keySet().iterator();
		while (iter.hasNext()) {
			String key = String.valueOf(iter.next());
			outputPropeties.setProperty(key, saxonOutputProps.getProperty(key));
		}

		// Indentation follows the Oxygen option only when the query does not declare it.
		if (saxonOutputProps.get(OutputKeys.INDENT) == null) {
			boolean indent = Options.getInstance().getBooleanProperty("xquery.format.transformer.output");
			outputPropeties.setProperty(OutputKeys.INDENT, indent ? "yes" : "no");
		}
	}

	/**
	 * Get the configuration
	 * 
	 * @return The Saxon configuration.
	 */
	public Configuration getConfiguration() {
		return this.config;
	}

	/**
	 * Runs the XQuery over the given source.
	 * 
	 * @see javax.xml.transform.Transformer#transform
	 */
	@Override
	public void transform(Source source, Result result) throws TransformerException {
		// Only the result is required; a null source runs the query with no context item.
		if (result == null) {
			throw new IllegalArgumentException("Result must be a non null.");
		}

		runXQuery(source, result, this.parameters);
	}

	/**
	 * Implementation of JAXP API.
	 * 
	 * @see javax.xml.transform.Transformer#setParameter
	 */
	@Override
	public void setParameter(String name, Object value) {
		// String names are keyed by a ParamDescriptor built from the name, the same way
		// getParameter looks them up.
		this.parameters.put(new ParamDescriptor(name), value);
	}

	/**
	 * Set a parameter using descriptor details.
	 * 
	 * @param pd Value descriptor.
	 * 
	 * @param value Value.
	 */
	public void setParameter(ParamDescriptor pd, Object value) {
		this.parameters.put(pd, value);
	}

	/**
	 * Implementation of JAXP API.
	 * 
	 * @see javax.xml.transform.Transformer#getParameter
	 */
	@Override
	public Object getParameter(String name) {
		return this.parameters.get(new ParamDescriptor(name));
	}

	/**
	 * Implementation of JAXP API.
	 * 
	 * @see javax.xml.transform.Transformer#clearParameters
	 */
	@Override
	public void clearParameters() {
		this.parameters.clear();
	}

	/**
	 * Set new URIResolver instance.
	 * 
	 * @see javax.xml.transform.Transformer#setURIResolver
	 */
	@Override
	public void setURIResolver(URIResolver uriRes) {
		// Only resource resolution changes; the module resolver and the uriResolver field keep the
		// constructor's resolver.
		if (this.config != null ) {
			this.config.setResourceResolver(new ResourceResolverWrappingURIResolver(uriRes));
		}
	}

	/**
	 * Get the current URI Resolver.
	 * 
	 * @see javax.xml.transform.Transformer#getURIResolver
	 */
	@Override
	public URIResolver getURIResolver() {
		if (this.config != null) {
			ResourceResolver rti = config.getResourceResolver();
			// A resolver is returned only when the current one is this wrapper type; otherwise
			// null.
			if (rti instanceof ResourceResolverWrappingURIResolver) {
				return ((ResourceResolverWrappingURIResolver) rti).getWrappedURIResolver();
			}
		}
		return null;
	}

	/**
	 * @see javax.xml.transform.Transformer#setOutputProperties
	 */
	@Override
	public void setOutputProperties(Properties arg0) {
		// Do nothing.
	}

	/**
	 * @see javax.xml.transform.Transformer#getOutputProperties
	 */
	@Override
	public Properties getOutputProperties() {
		// Returns the live object, so a caller's changes affect later runs.
		return this.outputPropeties;
	}

	/**
	 * @see javax.xml.transform.Transformer#setOutputProperty
	 */
	@Override
	public void setOutputProperty(String arg0, String arg1) {
		// Do nothing.
	}

	/**
	 * @see javax.xml.transform.Transformer#getOutputProperty
	 */
	@Override
	public String getOutputProperty(String prop) {
		return this.outputPropeties.getProperty(prop);
	}

	/**
	 * @see javax.xml.transform.Transformer#setErrorListener
	 */
	@Override
	public void setErrorListener(ErrorListener errorListener) {
		// The caller's listener is wrapped; getErrorListener still returns the accumulating
		// wrapper.
		this.errorReporterListener.setWrappedErrorListener(errorListener);
	}

	/**
	 * @see javax.xml.transform.Transformer#getErrorListener
	 */
	@Override
	public ErrorListener getErrorListener() {
		return this.errorReporterListener;
	}

	/**
	 * Executes a query with specified environment and options.
	 * 
	 * @param source        Tree source.
	 * @param jaxpResult    the <code>Result</code> object that will be used to
	 *                      hold the result of this query
	 * @param parameters     External variables passed to this XQuery.
	 * @throws TransformerException if any execution error occurs
	 */
	void runXQuery(Source source, Result jaxpResult, Map<ParamDescriptor, Object> parameters)
			throws TransformerException {
		DynamicQueryContext dynamicQueryContext = createDynamicQueryContext(parameters);

		boolean isXQueryUpdateExpression = this.queryExpression.isUpdateQuery();
		if (isXQueryUpdateExpression) {
			/*
			 * Use the linked tree model, which supports updates, for the context document too.
			 */
			this.config.setTreeModel(0);
		}

		if (source != null) {
			Source initial = source;
			// Converts the source to a catalog-aware one; null means the source type is not
			// supported.
			source = ParserCreator.createCatalogSource(source);
			if (source == null) {
				throw new XPathException("Source " + initial + " is not SAXSource or StreamSource or DOMSource.");
			}

			// Author sources set up the context themselves; other sources are parsed into a tree
			// whose root becomes the context item.
			if (source instanceof AuthorSource) {
				MutableNodeModelBuilder.initializeQueryContext((AuthorSource) source, this.config,
						dynamicQueryContext);
			}else{
                NodeInfo documentTreeRoot;
                // Create a node model for the XQuery source document to be run over. 
				documentTreeRoot = this.staticQueryContext.getConfiguration().buildDocumentTree(source).getRootNode();
				dynamicQueryContext.setContextItem(documentTreeRoot);
            }
		}

		if (isXQueryUpdateExpression) {
			executeXUpdate(this.queryExpression, this.outputPropeties, dynamicQueryContext);
		} else if (wrap) {
			SequenceIterator resultAsSequence = this.queryExpression.iterator(dynamicQueryContext);
			// Line numbering is not needed for the wrapped results document
			this.config.setLineNumbering(false);
			// Line numbering switched off above is never restored, so later runs and documents
			// built with this configuration have none.
			NodeInfo resultDoc = QueryResult.wrap(resultAsSequence, this.config);
			QueryResult.serialize(resultDoc, jaxpResult, outputPropeties);
		} else {
			// Without wrapping, the result is serialized straight to jaxpResult with the merged
			// output properties.
			this.queryExpression.run(dynamicQueryContext, jaxpResult, outputPropeties);
		}
	}

	/**
	 * Create a dynamic query context.
	 *
	 * @param parameters The parameters.
	 * @return The dynamic query context.
	 */
	private DynamicQueryContext createDynamicQueryContext(Map<ParamDescriptor, Object> parameters) {
		DynamicQueryContext dynamicQueryContext = new DynamicQueryContext(this.config);
		dynamicQueryContext.setErrorReporter(this.errorReporterListener);

		if (parameters != null) {
			for (Map.Entry<ParamDescriptor, Object> entry : parameters.entrySet()) {
				Object value = entry.getValue();
				// Plain strings become xs:string values; every other value must already be a
				// GroundedValue.
				if (value instanceof String) {
					value = new StringValue((String) value);
				}
				ParamDescriptor pd = entry.getKey();

				if (value instanceof GroundedValue) {
					GroundedValue seq = (GroundedValue) value;
					// A null prefix is replaced with the empty string.
					dynamicQueryContext.setParameter(new StructuredQName(Optional.ofNullable(pd.getPrefix()).orElse(""), pd.getNamespace(), pd.getLocalName()), seq);
				} else {
					// Other value types are only logged, so the query runs without that parameter
					// instead of failing.
					logger.warn("Skip setting parameter: {}. Parameter value should be a Sequence but it is: {}", pd, value);
				}
			}
		}
		return dynamicQueryContext;
	}

	/**
	 * Call the method that implements the XQuery UPDATE facility.
	 * 
	 * @param expr      Compiled XQuery expression.
	 * @param outputProps the serialization properties
	 * @param dynamicEnv the dynamic context for XQuery
	 * 
	 * @throws XPathException
	 */
    
	private void executeXUpdate(XQueryExpression expr, final Properties outputProps, DynamicQueryContext dynamicEnv)
			throws XPathException {
		// Called for each document changed by the update, to write it back to disk.
		UpdateAgent agent = new UpdateAgent() {

			/**
			 * Callback method. Gets called from update query when a file is modified.
			 * 
			 * @param node Node.
			 * 
			 * @param controller Controller.
			 * 
			 * @throws XPathException
			 */
			@Override
			// Write the updated document to disk
			public void update(NodeInfo node, Controller controller) throws XPathException {
				// Documents backed by a DocumentWrapper stay in memory and are never written to
				// disk.
				if (!(node instanceof DocumentWrapper)) {

					// Null when the document pool has no URI for the node, as when it was not read
					// with doc().
					String documentURI = controller.getDocumentPool().getDocumentURI(node);

					try {
						if (documentURI != null) {
							// Remove the previous backup file if backups are enabled
							if (enableBackup) {
								// A .bak left by an earlier run is deleted before rewriteToDisk
								// writes a new backup.
								ensureBackUpFileRemoved(documentURI);
							}
							try {

								QueryResult.rewriteToDisk(node, outputProps, enableBackup, null);
								// A successful write is reported as a warning so the changed file
								// shows up in the error list.
								XQueryTransformer.this.errorReporterListener.warning(
										new TransformerException("File " + documentURI + " was modified by the XQuery Update statement"));
							} catch (TransformerException err) {
								XQueryTransformer.this.errorReporterListener.error(err);
							}
						} else {
							XQueryTransformer.this.errorReporterListener.warning(
							    new TransformerException(node + " Updated document discarded because it was not read using doc()"));
						}
					} catch (TransformerException e) {
						// Nothing to do, the error handler was already notified of the error
					}

				}
			}

			/**
			 * Delete the backup file for the file which will be created next if it already
			 * exists.
			 * 
			 * @param documentURI Document path.
			 */
			private void ensureBackUpFileRemoved(String documentURI) {
				try {
					// The backup sits beside the document with ".bak" appended: file:/d/a.xml
					// gives file:/d/a.xml.bak. A null file or malformed URL deletes nothing, and a
					// failed delete is ignored.
					File backupFile = URLUtil.getCanonicalFileFromFileUrl(new URL(documentURI + ".bak"));
					if (backupFile != null) {
						backupFile.delete();
					}
				} catch (MalformedURLException e) {
				}
			}
		};
		expr.runUpdate(dynamicEnv, agent);
	}

	/**
	 * @return The list of errors detected for the compiled document.
	 */
	public List<DocumentPositionedInfo> getErrorList() {
		// The live list; empty for any constructed instance, because the constructor throws when
		// entries were found.
		return errors;
	}
}
