// Stand-in for the project's set of vendor extension functions, which this repository does not hold.
package com.welromex.ee.extfn;

import com.welromex.config.EnterpriseConfiguration;

import net.sf.saxon.functions.registry.BuiltInFunctionSet;

/**
 * Stand-in for the vendor extension functions of the Enterprise Edition, in the project's namespace;
 * the stand-in implements none of them.
 */
public class VendorFunctionSetEE extends BuiltInFunctionSet {

  /**
   * @param config The configuration.
   */
  public VendorFunctionSetEE(EnterpriseConfiguration config) {
  }

  @Override
  public String getNamespace() {
    return "http://ns.welromex.com/extensions";
  }
}
