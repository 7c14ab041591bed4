/*
 * Checks that a stylesheet package on a fresh EnterpriseConfiguration refuses to export, failing
 * before it writes a single byte. It also checks that the package's function library can still
 * bind IXSL functions by name and arity.
 */
package com.welromex.ee.trans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.ee.extfn.IxslFunctionLibrary;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Literal;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.SymbolicName;
import net.sf.saxon.trans.XPathException;

import org.junit.jupiter.api.Test;

/**
 * The package export on its own, and the IXSL library it adds.
 */
class StylesheetPackageEETest {

  @Test
  void exportRefusesWithoutALicenceBeforeWritingAnything() throws Exception {
    StylesheetPackageEE pack = new StylesheetPackageEE(new EnterpriseConfiguration());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The presenter writes to the in-memory stream, so anything written before the failure would
    // show in its size.
    XPathException e = assertThrows(XPathException.class, () -> pack.export(new ExpressionPresenter(out, Map.of("target", "EE"))));
    assertTrue(e.getMessage().startsWith("Exporting a package requires a "), e.getMessage());
    assertEquals(0, out.size());
    // Binding takes the name and the argument array together: page is bound with no arguments, and
    // set-attribute below with two empty-sequence literals. A non-null result means the library
    // resolved that name at that arity.
    assertNotNull(pack.getFunctionLibrary().bind(new SymbolicName(158, new StructuredQName("ixsl",
        IxslFunctionLibrary.NAMESPACE, "page")), new Expression[0], null));
    assertNotNull(pack.getFunctionLibrary().bind(new SymbolicName(158, new StructuredQName("ixsl",
        IxslFunctionLibrary.NAMESPACE, "set-attribute")), new Expression[] {Literal.makeEmptySequence(), Literal.makeEmptySequence()}, null));
  }
}
