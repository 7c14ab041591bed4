/*
 * Checks how DPIUtil turns errors into positioned infos: a nested location takes the outer system
 * ID and line when its own line is unknown, only attribute and nested locations give an info, and
 * a processing error yields an info once, after which it counts as already reported.
 */
package com.valtevik.saxon.transformer.error.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.xml.transform.TransformerException;

import net.sf.saxon.expr.parser.Loc;
import net.sf.saxon.expr.parser.XPathParser;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.trans.XmlProcessingException;
import net.sf.saxon.tree.AttributeLocation;

import org.junit.jupiter.api.Test;

import ro.sync.document.DocumentPositionedInfo;

/**
 * Making positioned infos from errors.
 */
class DPIUtilTest {

  /**
   * Wraps the location in an XPathException and converts it with an outer TransformerException;
   * orElseThrow fails the test when no info comes back.
   */
  private static DocumentPositionedInfo fromLocation(net.sf.saxon.s9api.Location location) {
    XPathException e = new XPathException("Bad", null, location);
    return DPIUtil.createFromTransformerException(new TransformerException("Outer"), e, 2, true).orElseThrow();
  }

  @Test
  void nestedLocationTakesOuterLineAndShiftsColumnWhenLocalLineIsUnknown() {
    DocumentPositionedInfo dpi = fromLocation(new XPathParser.NestedLocation(new Loc("file:/s.xsl", 12, 1), -1, 4));
    // The message comes from the outer exception, not from the XPathException.
    assertEquals("Outer", dpi.getMessage());
    assertEquals("file:/s.xsl", dpi.getSystemID());
    assertEquals(12, dpi.getLine());
    assertEquals(5, dpi.getColumn());

    DocumentPositionedInfo local = fromLocation(new XPathParser.NestedLocation(new Loc(null, 1, 1), 3, 4));
    assertEquals("", local.getSystemID());
    assertEquals(3, local.getLine());
    assertEquals(4, local.getColumn());
  }

  @Test
  void onlyAttributeAndNestedLocationsGiveAnInfo() {
    DocumentPositionedInfo dpi = fromLocation(new AttributeLocation("file:/s.xsl", 7, 9));
    assertEquals(7, dpi.getLine());
    assertEquals(9, dpi.getColumn());
    // A plain Loc, though it has a system ID and line, gives no info.
    assertFalse(DPIUtil.createFromTransformerException(new TransformerException("Outer"),
        new XPathException("Bad", null, new Loc("file:/s.xsl", 1, 1)), 2, true).isPresent());
    // A nested location without an outer location gives no info either.
    assertFalse(DPIUtil.createFromTransformerException(new TransformerException("Outer"),
        new XPathException("Bad", null, new XPathParser.NestedLocation(null, 1, 1)), 2, true).isPresent());
  }

  @Test
  void processingErrorIsConvertedOnce() {
    XmlProcessingException error = new XmlProcessingException(new XPathException("Bad", null, new Loc(null, 2, 3)));
    DocumentPositionedInfo dpi = DPIUtil.createFromProcessingError(error, false, "file:/q.xq").orElseThrow();
    // With the false argument the severity comes out as 3.
    assertEquals(3, dpi.getSeverity());
    // A location replaces the given system ID, even when it has none.
    assertEquals(null, dpi.getSystemID());
    assertEquals(2, dpi.getLine());
    assertTrue(error.isAlreadyReported());
    // The second conversion of the same error gives nothing, since the first marked it reported.
    assertFalse(DPIUtil.createFromProcessingError(error, false, "file:/q.xq").isPresent());
  }
}
