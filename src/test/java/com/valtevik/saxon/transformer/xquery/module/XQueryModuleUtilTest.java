/*
 * Checks detectXQueryModule. Text counts as a library module only when it has a module namespace
 * declaration, even one that comes after imports. Null, plain expressions and import module
 * declarations alone count as a main module.
 */
package com.valtevik.saxon.transformer.xquery.module;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Telling library modules from main modules.
 */
class XQueryModuleUtilTest {

  @Test
  void moduleDeclarationMakesALibraryModule() {
    assertTrue(XQueryModuleUtil.detectXQueryModule("module namespace m = 'urn:m';"));
    // The import before the declaration does not hide the declaration that follows it.
    assertTrue(XQueryModuleUtil.detectXQueryModule("import module namespace a = 'urn:a';\nmodule namespace m = 'urn:m';"));
  }

  @Test
  void importsAloneMakeAMainModule() {
    assertFalse(XQueryModuleUtil.detectXQueryModule(null));
    assertFalse(XQueryModuleUtil.detectXQueryModule("1 + 1"));
    // Each "import module namespace" contains the words "module namespace", yet these imports must
    // not make the text a library module.
    assertFalse(XQueryModuleUtil.detectXQueryModule(
        "import module namespace a = 'urn:a'; import module namespace b = 'urn:b'; a:f()"));
  }
}
