package com.valtevik.saxon.transformer.sef;

/**
 * The editions a stylesheet can be compiled and exported for.
 */
public enum CompileXSLTargets {
  /**
   * The Java Enterprise Edition.
   */
  EE,
  /**
   * The JavaScript edition, run in a browser.
   */
  JS
}
