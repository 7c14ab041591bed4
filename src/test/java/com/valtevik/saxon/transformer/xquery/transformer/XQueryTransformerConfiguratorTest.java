/*
 * Checks where XQueryTransformer takes its Saxon configuration from. Without advanced options,
 * system properties stand for the editor's options: they either set update, optimization, bytecode
 * and schema version directly, or name a configuration file whose settings are used instead. With
 * advanced options, their edition's settings apply, and a configuration file they name is read
 * relative to the query. Each test builds a transformer over the query "1" and inspects only its
 * Configuration, and the properties are cleared after each test so they cannot carry over.
 */
package com.valtevik.saxon.transformer.xquery.transformer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.Configuration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.sync.exml.editor.xmleditor.transform.advanced.SaxonHEAdvancedOptions;
import ro.sync.exml.editor.xmleditor.transform.advanced.XQuerySaxonEEAdvancedOptions;
import ro.sync.exml.plugin.transform.SaxonEdition;

/**
 * Configuring the transformer from the editor's options, from the advanced options or from a
 * configuration file.
 */
class XQueryTransformerConfiguratorTest {

  /**
   * Saxon feature URIs under which the tests read settings back from the configuration.
   */
  private static final String OPTIMIZATION = "http://saxon.sf.net/feature/optimizationLevel";
  private static final String UPDATE = "http://saxon.sf.net/feature/xqueryAllowUpdate";

  @TempDir
  Path dir;

  /**
   * System properties are shared by the whole JVM, so every property a test may set is removed
   * here after each test.
   */
  @AfterEach
  void clearOptions() {
    System.clearProperty("xquery.saxon.use.config.file");
    System.clearProperty("xquery.saxon.config.file");
    System.clearProperty("saxon.enable.xquery.update");
    System.clearProperty("default.xml.schema.version");
  }

  /**
   * The query's system id lies in the temporary directory, so relative configuration file names
   * resolve against it; validationOnly selects the setup used when only validating.
   */
  private Configuration configure(SaxonHEAdvancedOptions options, boolean validationOnly) throws Exception {
    return new XQueryTransformer(new StreamSource(new StringReader("1"), dir.resolve("q.xq").toUri().toString()),
        null, SaxonEdition.HE, options, validationOnly).getConfiguration();
  }

  @Test
  void editorOptionsConfigureWhenNoFileIsUsed() throws Exception {
    System.setProperty("saxon.enable.xquery.update", "true");
    System.setProperty("default.xml.schema.version", "1.1");
    Configuration config = configure(null, false);
    assertEquals(true, config.getConfigurationProperty(UPDATE));
    // Editor options with no configuration file give optimization level 0, stored as an integer,
    // and turn bytecode generation off.
    assertEquals(0, config.getConfigurationProperty(OPTIMIZATION));
    assertEquals(Boolean.FALSE, config.getConfigurationProperty("http://saxon.sf.net/feature/generateByteCode"));
    assertEquals("1.1", config.getConfigurationProperty("http://saxon.sf.net/feature/xsd-version"));
  }

  @Test
  void configurationFileNamedByEditorOptionsIsRead() throws Exception {
    Files.writeString(dir.resolve("config.xml"), "<configuration><global optimizationLevel='7' xqueryVersion='3.1' other='x'/></configuration>");
    System.setProperty("xquery.saxon.use.config.file", "true");
    // ${cfdu} is replaced by the query's directory, which is where config.xml was written.
    System.setProperty("xquery.saxon.config.file", "${cfdu}/config.xml");
    System.setProperty("default.xml.schema.version", "1.1");
    System.setProperty("saxon.enable.xquery.update", "true");
    Configuration config = configure(null, false);
    // Each attribute of global is stored as a string under a feature URI made from its name, so
    // the unrelated attribute "other" appears too.
    assertEquals("7", config.getConfigurationProperty(OPTIMIZATION));
    assertEquals("x", config.getConfigurationProperty("http://saxon.sf.net/feature/other"));
    // The file's settings stay as loaded: neither the options nor the schema version apply.
    assertNull(config.getConfigurationProperty(UPDATE));
    assertNull(config.getConfigurationProperty("http://saxon.sf.net/feature/xsd-version"));

    // For validation the same file is read but only part of it is kept: the optimization level and
    // XQuery version stay, "other" does not.
    Configuration validating = configure(null, true);
    assertEquals("7", validating.getConfigurationProperty(OPTIMIZATION));
    assertEquals("3.1", validating.getConfigurationProperty("http://saxon.sf.net/feature/xqueryVersion"));
    assertNull(validating.getConfigurationProperty("http://saxon.sf.net/feature/other"));
  }

  @Test
  void unreadableConfigurationFileIsNotUsedAndOptionsAreNotApplied() throws Exception {
    System.setProperty("xquery.saxon.use.config.file", "true");
    System.setProperty("xquery.saxon.config.file", "missing.xml");
    System.setProperty("saxon.enable.xquery.update", "true");
    System.setProperty("default.xml.schema.version", "1.1");
    // The named file does not exist, so nothing is loaded from it; the editor options are still
    // skipped, while the schema version is applied.
    Configuration config = configure(null, false);
    assertNull(config.getConfigurationProperty(UPDATE));
    assertNull(config.getConfigurationProperty(OPTIMIZATION));
    assertEquals("1.1", config.getConfigurationProperty("http://saxon.sf.net/feature/xsd-version"));
  }

  @Test
  void advancedOptionsConfigureByTheirEdition() throws Exception {
    XQuerySaxonEEAdvancedOptions ee = new XQuerySaxonEEAdvancedOptions();
    ee.setEnableXQueryUpdate(true);
    ee.setOptimizationEnabled(true);
    ee.setAllowCallsOnExtensionFunctions(true);
    ee.setTreatResultValidationErrorsAsWarnings(true);
    ee.setAddCommentsForValidationErrors(true);
    Configuration config = configure(ee, false);
    assertEquals(true, config.getConfigurationProperty(UPDATE));
    assertEquals(true, config.getConfigurationProperty("http://saxon.sf.net/feature/allow-external-functions"));
    assertEquals(true, config.getConfigurationProperty("http://saxon.sf.net/feature/validation-comments"));
    // Enabled optimization is stored as a binary string, here the one Integer.toBinaryString gives
    // for -1025, not as an integer as the editor options store it.
    assertEquals(Integer.toBinaryString(-1025), config.getConfigurationProperty(OPTIMIZATION));

    // Validation only leaves out the settings that affect only running; HE options set no update.
    Configuration validating = configure(ee, true);
    assertNull(validating.getConfigurationProperty("http://saxon.sf.net/feature/allow-external-functions"));
    assertNull(configure(new SaxonHEAdvancedOptions(), false).getConfigurationProperty(UPDATE));
  }

  @Test
  void advancedOptionsConfigurationFileIsRead() throws Exception {
    Files.writeString(dir.resolve("saxon.xml"), "<configuration><global optimizationLevel='3'/></configuration>");
    SaxonHEAdvancedOptions options = new SaxonHEAdvancedOptions();
    options.setUseConfigFile(true);
    options.setConfigSystemID("saxon.xml");
    // The advanced options name the file by a plain path with no variable, and it is found next to
    // the query.
    assertEquals("3", configure(options, false).getConfigurationProperty(OPTIMIZATION));
  }
}
