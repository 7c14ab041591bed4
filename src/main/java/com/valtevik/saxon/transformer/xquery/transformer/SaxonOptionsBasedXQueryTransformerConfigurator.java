/*
 * Configures an XQuery transformer from a Saxon options object supplied by the caller. Either the
 * configuration file named by those options is applied, or the tree model, external functions,
 * whitespace, recovery policy, schema validation, XQuery Update, byte code and optimization are
 * set from the option getters.
 */
package com.valtevik.saxon.transformer.xquery.transformer;

import net.sf.saxon.trans.XPathException;

import ro.sync.exml.editor.xmleditor.transform.advanced.SaxonHEAdvancedOptions;
import ro.sync.exml.editor.xmleditor.transform.advanced.XQuerySaxonEEAdvancedOptions;

class SaxonOptionsBasedXQueryTransformerConfigurator extends
    AbstractXQueryTransformerConfigurator<SaxonHEAdvancedOptions> {

  SaxonOptionsBasedXQueryTransformerConfigurator(SaxonHEAdvancedOptions saxonOptions,
      String xquerySystemID, boolean validationOnly) {
    super(saxonOptions, xquerySystemID, validationOnly);
  }

  @Override
  boolean shouldConfigureFromFile() {
    return options.isUseConfigFile();
  }

  @Override
  void configureFromFile(XQueryTransformerBase xqTransformer) throws XPathException {
    // If this throws, configure in the base class swallows the exception and
    // wasConfigurationFileUsed stays false.
    xqTransformer.configuredFromConfigurationFile(options, xquerySystemID, validationOnly);
  }

  @Override
  void configureFromOptions(XQueryTransformerBase xqTransformer) {
    xqTransformer.configureTreeModel(options);
    // Validation-only runs skip these four settings, while the tree model and optimization level
    // are applied in both modes.
    if (!validationOnly) {
      xqTransformer.configureExternalFunctionCalls(options);
      xqTransformer.configureStripWhitespaces(options.getStripWS());
      xqTransformer.configureErrorRecoverPolicy(options.getErrorRecoverPolicy());
      xqTransformer.configureSchemaValidation(options);
    }
    
    // XQuery Update, the backup flag and byte code are handled only for the EE options subtype.
    // For plain HE options they are left untouched, so enableBackup keeps its default of true.
    if (options instanceof XQuerySaxonEEAdvancedOptions) {
      boolean enableXQueryUpdate = ((XQuerySaxonEEAdvancedOptions) options).isEnableXQueryUpdate();
      xqTransformer.configureXQueryUpdate(enableXQueryUpdate);
      enableBackup = ((XQuerySaxonEEAdvancedOptions) options).isEnableBackup();
      xqTransformer.configureByteCode();
    }
    
    xqTransformer.configureOptimizationLevel(options.isOptimizationEnabled());
  }
  
}
