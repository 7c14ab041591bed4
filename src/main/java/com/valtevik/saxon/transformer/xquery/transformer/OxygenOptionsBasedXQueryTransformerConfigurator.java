/*
 * Configures an XQuery transformer from the global application options singleton rather than a
 * per-scenario options object. A boolean property decides whether a Saxon configuration file is
 * applied or the individual properties are read and set one by one.
 */
package com.valtevik.saxon.transformer.xquery.transformer;

import java.io.IOException;

import net.sf.saxon.trans.XPathException;

import ro.sync.exml.options.Options;

class OxygenOptionsBasedXQueryTransformerConfigurator extends AbstractXQueryTransformerConfigurator<Options> {

  OxygenOptionsBasedXQueryTransformerConfigurator(String xquerySystemID, boolean validationOnly) {
    // The options field stays null here, because every setting is read from Options.getInstance()
    // when configure runs.
    super(null, xquerySystemID, validationOnly);
  }

  @Override
  boolean shouldConfigureFromFile() {
    return Options.getInstance().getBooleanProperty("xquery.saxon.use.config.file");
  }

  @Override
  void configureFromFile(XQueryTransformerBase xqTransformer) throws XPathException, IOException {
    // Exceptions thrown here are caught by configure in the base class, which then reports the
    // config file as not used.
    xqTransformer.configureFromConfigurationFileFromOxygenOptions(xquerySystemID, validationOnly);
  }

  @Override
  void configureFromOptions(XQueryTransformerBase xqTransformer) {
    xqTransformer.configureOptimizationLevel(Options.getInstance().getBooleanProperty("xquery.enable.optimizations"));
    
    // In validation-only mode these four settings are skipped, while optimization level, XQuery
    // Update and the backup flag are still applied.
    if (!validationOnly) {
      xqTransformer.config.setBooleanProperty("http://saxon.sf.net/feature/allow-external-functions", Options.getInstance().getBooleanProperty("xquery.allow.calls.on.extension.functions"));
      xqTransformer.configureStripWhitespaces(Options.getInstance().getStringProperty("xquery.strip.ws"));
      xqTransformer.configureSchemaValidationFromOxygenOptions();
      xqTransformer.configureByteCode();
    }
    xqTransformer.configureXQueryUpdate(Options.getInstance().getBooleanProperty("saxon.enable.xquery.update"));
    // This replaces the base class default of true, and the value is read back through
    // shouldEnabledBackup.
    enableBackup = Options.getInstance().getBooleanProperty("enable.xquery.backup");
  }

}
