package com.valtevik.saxon.transformer.xquery.transformer;

import java.io.IOException;

import javax.xml.transform.TransformerException;

/**
 * Picks the config file or the options, never both, and records whether the file was used.
 */
abstract class AbstractXQueryTransformerConfigurator<T> implements IXQueryTransformerConfigurator {
  /**
   * Configuration options.
   */
  final T options;
  /**
   * XQuery script system id.
   */
  String xquerySystemID;
  /**
   * If <code>true</code> skip XQuery update specific actions and validate just the XQuery script.
   */
  boolean validationOnly;
  /**
   * <code>true</code> if the config file was used to configure the transformer.
   */
  private boolean configurationFileUsed;
  /**
   * <code>true</code> to enable backup. <code>false</code> otherwise.
   */
  boolean enableBackup = true;

  /**
   * Constructor.
   * 
   * @param options          Configuration options.
   * @param xquerySystemID   XQuery script system id.
   * @param validationOnly   If <code>true</code> skip XQuery update specific actions and validate just the XQuery script.
   */
  AbstractXQueryTransformerConfigurator(T options, String xquerySystemID, boolean validationOnly) {
    super();
    this.options = options;
    this.xquerySystemID = xquerySystemID;
    this.validationOnly = validationOnly;
  }

  @Override
  public final void configure(XQueryTransformerBase xqTransformer) {
    // A failing file configuration is swallowed and options are not applied instead, so the
    // transformer keeps whatever the file step set before failing.
    if (shouldConfigureFromFile()) {
      try {
        configureFromFile(xqTransformer);
        // Set only after configureFromFile returned normally.
        configurationFileUsed = true;
      } catch (Exception e) {
        // Ignored, the config file is then reported as not used.
      }
    } else {
      configureFromOptions(xqTransformer);
    }
  }

  /**
   * Check if the transformer should be configured from the config file.
   * 
   * @return <code>true</code> to configure from the config file.
   */
  abstract boolean shouldConfigureFromFile();

  /**
   * Configure the transformer from the config file.
   * 
   * @param xqTransformer The transformer.
   */
  abstract void configureFromFile(XQueryTransformerBase xqTransformer) throws TransformerException, IOException;

  /**
   * Configure the transformer from the options.
   * 
   * @param xqTransformer The transformer.
   */
  abstract void configureFromOptions(XQueryTransformerBase xqTransformer);

  /**
   * @return <code>true</code> if config file was used to configure the transformer.
   */
  @Override
  public final boolean wasConfigurationFileUsed() {
    return configurationFileUsed;
  }

  @Override
  public final boolean shouldEnabledBackup() {
    // Stays true unless configureFromOptions changed it; configuring from a file never changes it.
    return enableBackup;
  }
  
  

}
