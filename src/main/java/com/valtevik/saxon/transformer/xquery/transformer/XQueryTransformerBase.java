package com.valtevik.saxon.transformer.xquery.transformer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.parser.OptimizerOptions;
import net.sf.saxon.lib.Validation;
import net.sf.saxon.om.AllElementsSpaceStrippingRule;
import net.sf.saxon.om.IgnorableSpaceStrippingRule;
import net.sf.saxon.om.NoElementsSpaceStrippingRule;
import net.sf.saxon.trans.Mode;
import net.sf.saxon.trans.RecoveryPolicy;
import net.sf.saxon.trans.SimpleMode;
import net.sf.saxon.trans.XPathException;

import ro.sync.exml.editor.xmleditor.transform.advanced.SaxonHEAdvancedOptions;
import ro.sync.exml.editor.xmleditor.transform.advanced.XQuerySaxonEEAdvancedOptions;
import ro.sync.exml.editor.xmleditor.transform.advanced.XQuerySaxonHEAdvancedOptions;
import ro.sync.exml.editor.xmleditor.transform.advanced.XQuerySaxonPEAdvancedOptions;
import ro.sync.exml.options.Options;
import ro.sync.exml.plugin.transform.SaxonEdition;
import ro.sync.util.editorvars.EditorVariables;

/**
 * Contains the functionality to set the recover silently policy for a saxon configuration
 * 
 */
public abstract class XQueryTransformerBase extends Transformer implements SaxonEngineConstants{
  
  /**
   * Name of Saxon EE configuration class.
   */
  private static final String SAXON_EE_CONFIG_CLASS = "com.welromex.config.EnterpriseConfiguration";
  
  /**
   * Name of Saxon PE configuration class.
   */
  private static final String SAXON_PE_CONFIG_CLASS = "com.welromex.config.ProfessionalConfiguration";
  
  /**
   * Name of Saxon HE/Open Source configuration class.
   */
  private static final String SAXON_HE_CONFIG_CLASS = "net.sf.saxon.Configuration";
  /**
   * Configuration
   */
  protected Configuration config;

  /**
   * Constructor.
   * 
   * @param saxonEdition   The Saxon edition.
   * 
   * @throws javax.xml.transform.TransformerConfigurationException
   */
  protected XQueryTransformerBase(SaxonEdition saxonEdition)
      throws TransformerConfigurationException {
    // The configuration class is loaded by name, so the PE and EE classes are only needed at run
    // time. Any failure to load, instantiate or cast becomes the same
    // TransformerConfigurationException.
    try {
      if (saxonEdition == SaxonEdition.EE){
        config = (Configuration)
            Class.forName(SAXON_EE_CONFIG_CLASS).newInstance();
      } else if(saxonEdition == SaxonEdition.PE){
        config = (Configuration)
        Class.forName(SAXON_PE_CONFIG_CLASS).newInstance();
      } else {
        config = (Configuration)
            Class.forName(SAXON_HE_CONFIG_CLASS).newInstance();
      }
    } catch (Exception ex) {
      throw new TransformerConfigurationException("The transformer Saxon Enterprise Edition is not present!");
    }
  }
  
  /**
   * Use Oxygen options to configure Saxon Configuration properties for Saxon XQuery EE transformer.
   * 
   */
  protected void configureSaxonEELicensedFeaturesFromOxygen(){
    //Set some Saxon EE specific options only if we have the license (schema validation feature).
    if(config.isLicensedFeature(1)){
      // Both values are read from Oxygen options at call time, not from the advanced options.
      config.setConfigurationProperty("http://saxon.sf.net/feature/multipleSchemaImports", 
          Options.getInstance().getBooleanProperty("saxon.sa.multiple.schema.imports"));
      config.setConfigurationProperty("http://saxon.sf.net/feature/assertionsCanSeeComments",
          Options.getInstance().getBooleanProperty("saxon.sa.assertions.can.see.comments"));
    }
  }
  
  /**
   * Use Oxygen options to configure the source schema validation and the validation warnings.
   */
  protected void configureSchemaValidationFromOxygenOptions() {
      String schemaValidation = Options.getInstance().getStringProperty("xquery.schema.based.validation");
      // Any other value, including null, leaves the current validation mode unchanged. The
      // warnings flag below is set in every case.
      if("saxon.source.schema.based.validation".equals(schemaValidation)){
          //we use the strict validation mode
          config.setSchemaValidationMode(Validation.STRICT);
      } else if("saxon.source.lax.schema.based.validation".equals(schemaValidation)){
          //we use the lax validation mode
          config.setSchemaValidationMode(Validation.LAX);
      }
      
      //Set XQuery specific validation warnings clause, when user wants to view the transformation result as a warning
      config.setValidationWarnings(Options.getInstance().getBooleanProperty("xquery.validation.warnings.in.result"));
  }
  
  /**
   * Use Oxygen options to configure Saxon features from Saxon Configuration file.
   * 
   * @param xquerySystemID     The XQuery system ID, used for resolving relative references to the configuration file.
   * 
   * @throws XPathException 
   * @throws IOException 
   */
  protected void configureFromConfigurationFileFromOxygenOptions(String xquerySystemID, boolean validationOnly) 
      throws XPathException, IOException {
    // After expansion the value must be an absolute URL, otherwise new URL throws
    // MalformedURLException, an IOException. The expanded string is also passed as the source
    // system ID for references inside the file.
    String configFile = Options.getInstance().getStringProperty("xquery.saxon.config.file");
    configFile = EditorVariables.expandEditorVariables(configFile, xquerySystemID);
    URL url = new URL(configFile);
    Configuration fileConfig;
    try (InputStream in = url.openStream()) {
      fileConfig = Configuration.readConfiguration(new StreamSource(in, configFile));
    }
    // Replacing config discards everything set on the previous instance, so other configure calls
    // only take effect if made after this one.
    if(!validationOnly){
        //Use the configuration from the file instead of current configuration
        config = fileConfig;
    } else {
        //Copy the two properties of the configuration, because they must be set via the API
        //and they are not part of the transformation.
        String optimizationLevel =
            (String) fileConfig.getConfigurationProperty("http://saxon.sf.net/feature/optimizationLevel");
        // Absent properties are skipped, and every other setting in the file is ignored in
        // validation-only mode.
        if (optimizationLevel != null) {
            config.setConfigurationProperty("http://saxon.sf.net/feature/optimizationLevel", optimizationLevel);
        }
        String xqueryVersion =
            (String) fileConfig.getConfigurationProperty("http://saxon.sf.net/feature/xqueryVersion");
        if (xqueryVersion != null) {
            config.setConfigurationProperty("http://saxon.sf.net/feature/xqueryVersion", xqueryVersion);
        }
    }
}
  
  /**
   * Configure tree model.
   * 
   * @param advancedOptions The advanced options.
   */
  protected void configureTreeModel(SaxonHEAdvancedOptions advancedOptions){
      //We use linked tree model only for XQuery HE
      if(advancedOptions instanceof XQuerySaxonHEAdvancedOptions){
          // Tree model settings from any other options type are not applied, and a disabled flag
          // leaves the current model as it is.
          boolean linkedTreeModel = ((XQuerySaxonHEAdvancedOptions) advancedOptions).isEnabledLinkedTreeModel();
          if(linkedTreeModel){
              //Linked tree model
              config.setTreeModel(0);
          }
      }
  }
  
  /**
   * Configure schema validation.
   *  
   * @param advancedOptions The advanced options.
   */
  protected void configureSchemaValidation(SaxonHEAdvancedOptions advancedOptions){
      //Only for Saxon EE
      if(advancedOptions instanceof XQuerySaxonEEAdvancedOptions){
          // Any other source validation value leaves the validation mode unchanged.
          String schemaValidation = ((XQuerySaxonEEAdvancedOptions)advancedOptions).getSourceValidation();
          if("saxon.source.schema.based.validation".equals(schemaValidation)){
              //we use the strict validation mode
              config.setSchemaValidationMode(Validation.STRICT);
          } else if("saxon.source.lax.schema.based.validation".equals(schemaValidation)){
              //we use the lax validation mode
              config.setSchemaValidationMode(Validation.LAX);
          }
          
          //Set XQuery specific validation warnings clause, when user wants to view the transformation result as a warning
          config.setValidationWarnings(((XQuerySaxonEEAdvancedOptions)advancedOptions).isTreatResultValidationErrorsAsWarnings());
          //Set if generate comments for validation errors
          config.setConfigurationProperty(
              "http://saxon.sf.net/feature/validation-comments", 
              ((XQuerySaxonEEAdvancedOptions)advancedOptions).isTreatResultValidationErrorsAsWarnings() 
              && ((XQuerySaxonEEAdvancedOptions)advancedOptions).isAddCommentsForValidationErrors());
      }
  }
  
  /**
   * Configure error recover policy.
   * 
   * @param errorPolicy The error recover policy.
   */
  protected void configureErrorRecoverPolicy(String errorPolicy) {
      //The option is set on a mode, not on the compile info.
      SimpleMode recoverPolicyMode = config.makeMode(Mode.DEFAULT_MODE_NAME, 
          config.makeCompilerInfo());
      // A null or unrecognised policy falls back to DO_NOT_RECOVER.
      if("saxon.recover.silently".equals(errorPolicy)){
        recoverPolicyMode.setRecoveryPolicy(RecoveryPolicy.RECOVER_SILENTLY);
      } else if("saxon.recover.with.warning".equals(errorPolicy)){
        recoverPolicyMode.setRecoveryPolicy(RecoveryPolicy.RECOVER_WITH_WARNINGS);
      } else {
        recoverPolicyMode.setRecoveryPolicy(RecoveryPolicy.DO_NOT_RECOVER);
      }
  }
  
  /**
   * Configure external function calls. 
   * 
   * @param advancedOptions The advanced options.
   */
  protected void configureExternalFunctionCalls(SaxonHEAdvancedOptions advancedOptions){
      //Only for Saxon PE
      if(advancedOptions instanceof XQuerySaxonPEAdvancedOptions){
          // Any subclass of XQuerySaxonPEAdvancedOptions also matches. Other option types leave
          // the property untouched.
          config.setBooleanProperty(
              "http://saxon.sf.net/feature/allow-external-functions", 
              ((XQuerySaxonPEAdvancedOptions)advancedOptions).isAllowCallsOnExtensionFunctions());
      }
  }
  
  /**
   * Use Oxygen advanced options to configure Saxon features from Saxon Configuration file.
   * 
   * @param advancedOptions The advanced options.
   * @param xquerySystemID     The XQuery system ID, used for resolving relative references to the configuration file.
   * 
   * @throws XPathException 
   */
  protected void configuredFromConfigurationFile(SaxonHEAdvancedOptions advancedOptions, String xquerySystemID, boolean validationOnly) throws XPathException{
      // Unlike the Oxygen-options variant, Saxon opens the file from the system ID here, so no
      // IOException is declared. Relative IDs are resolved by the editor variable expansion
      // against the XQuery system ID.
      String configSystemID = advancedOptions.getConfigSystemID();
      configSystemID = EditorVariables.expandEditorVariables(configSystemID, xquerySystemID);
      Configuration fileConfig = Configuration.readConfiguration(new StreamSource(configSystemID));
      // As in the Oxygen-options variant, replacement discards earlier settings on config.
      if(!validationOnly){
          //Use the configuration from the file instead of current configuration
          config = fileConfig;
      } else {
          //Copy the two properties of the configuration, because they must be set via the API
          //and they are not part of the transformation.
          String optimizationLevel =
              (String) fileConfig.getConfigurationProperty("http://saxon.sf.net/feature/optimizationLevel");
          if (optimizationLevel != null) {
              config.setConfigurationProperty("http://saxon.sf.net/feature/optimizationLevel", optimizationLevel);
          }
          String xqueryVersion =
              (String) fileConfig.getConfigurationProperty("http://saxon.sf.net/feature/xqueryVersion");
          if (xqueryVersion != null) {
              config.setConfigurationProperty("http://saxon.sf.net/feature/xqueryVersion", xqueryVersion);
          }
      }
  }

  /**
   * Configure strip whitespaces action.
   * 
   * @param stripWS The strip whitespaces option.
   */
  protected void configureStripWhitespaces(String stripWS) {
      // A null or unrecognised value falls back to the ignorable-whitespace rule.
      if ("saxon.strip.ws.all".equals(stripWS)) {
          //both kind' of whitespaces will be stripped
          config.setParseOptions(config.getParseOptions().withSpaceStrippingRule(
        	      AllElementsSpaceStrippingRule.getInstance()));
      } else if ("saxon.strip.ws.none".equals(stripWS)) {
          //no strip
          config.setParseOptions(config.getParseOptions().withSpaceStrippingRule(
        	      NoElementsSpaceStrippingRule.getInstance()));
      } else {
          //The default saxon behaviour when we won't call setStripSpace
          config.setParseOptions(config.getParseOptions().withSpaceStrippingRule(
  	        IgnorableSpaceStrippingRule.getInstance()));
      }
    }
  
  /**
   * Configure optimization level.
   * 
   * @param optimization The optimization level.
   */
  protected void configureOptimizationLevel(boolean optimization){
      // The two branches pass different types: the enabled branch gives the string form of an
      // OptimizerOptions, the disabled branch an Integer 0.
      config.setConfigurationProperty(
          "http://saxon.sf.net/feature/optimizationLevel", 
          optimization ? new OptimizerOptions(-1025).toString() : 
          Integer.valueOf(0));
  }
  
  /**
   * Enable/disable XQuery Update.
   * 
   * @param enableXQueryUpdate <code>true</code> if the XQuery Update must be enabled.
   */
  protected void configureXQueryUpdate(boolean enableXQueryUpdate){
      // The boolean is autoboxed. There is no edition check here.
      config.setConfigurationProperty("http://saxon.sf.net/feature/xqueryAllowUpdate", enableXQueryUpdate);
  }
  
  /**
   * Disable the bytecode generation.
   */
  protected void configureByteCode(){
      // Always disables generation and cannot re-enable it.
      config.setConfigurationProperty("http://saxon.sf.net/feature/generateByteCode", Boolean.FALSE);
  }
 
}
