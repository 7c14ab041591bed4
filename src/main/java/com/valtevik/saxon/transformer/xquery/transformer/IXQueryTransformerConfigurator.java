package com.valtevik.saxon.transformer.xquery.transformer;

/**
 * The two queries only reflect a configuration after configure has been called.
 */
interface IXQueryTransformerConfigurator {

  /**
   * Configure the transformer.
   * 
   * @param xqTransformer The transformer.
   */
  void configure(XQueryTransformerBase xqTransformer);

  /**
   * @return <code>true</code> if config file was used to configure the transformer.
   */
  boolean wasConfigurationFileUsed();
  
  /**
   * @return <code>true</code> if backup is enabled.
   */
  boolean shouldEnabledBackup();

}
