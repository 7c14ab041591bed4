/*
 * Checks that correctLocation gives an exception a location in the query. When the exception has
 * no locator, the line is read from its message and the system id passed in is used. When it has
 * one, its line and column are kept in a new exception of the same class, and that exception keeps
 * its error code. A ValidationException's own system id is kept as well.
 */
package com.valtevik.saxon.transformer.xquery.error;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import javax.xml.transform.TransformerException;

import net.sf.saxon.expr.parser.Loc;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ValidationException;

import org.junit.jupiter.api.Test;

/**
 * Correcting the location of exceptions.
 */
class XQLocatorUtilTest {

  @Test
  void withoutLocatorLineIsReadFromMessageAndSystemIdGiven() {
    TransformerException corrected = XQLocatorUtil.correctLocation(
        new TransformerException("Bad thing on line 12 column 5"), "file:/q.xq");
    assertEquals("file:/q.xq", corrected.getLocator().getSystemId());
    assertEquals(12, corrected.getLocator().getLineNumber());
    assertEquals(0, corrected.getLocator().getColumnNumber());

    // This message does not follow the "on line N column M" form, so no line is read and the
    // locator reports -1.
    TransformerException unparsed = XQLocatorUtil.correctLocation(new TransformerException("Bad on line 12, col 5"), "file:/q.xq");
    assertEquals(-1, unparsed.getLocator().getLineNumber());
  }

  @Test
  void locatorIsKeptAndSystemIdFilledIn() {
    XPathException e = new XPathException("Bad", "XPST0003", new Loc(null, 3, 4));
    TransformerException corrected = XQLocatorUtil.correctLocation(e, "file:/q.xq");
    // A new exception is returned, so the one passed in keeps its own locator untouched.
    assertNotSame(e, corrected);
    assertInstanceOf(XPathException.class, corrected);
    assertEquals("file:/q.xq", corrected.getLocator().getSystemId());
    assertEquals(3, corrected.getLocator().getLineNumber());
    assertEquals(4, corrected.getLocator().getColumnNumber());
    assertEquals(e.getErrorCodeQName(), ((XPathException) corrected).getErrorCodeQName());
  }

  @Test
  void validationExceptionKeepsItsTypeAndCode() {
    ValidationException e = new ValidationException("Invalid", new Loc("file:/d.xml", 1, 2));
    StructuredQName code = new StructuredQName("err", "http://www.w3.org/2005/xqt-errors", "XQDY0027");
    e.setErrorCodeQName(code);
    TransformerException corrected = XQLocatorUtil.correctLocation(e, "file:/q.xq");
    assertInstanceOf(ValidationException.class, corrected);
    // This exception already has a system id, so it wins over the query's, unlike the null one in
    // the test above.
    assertEquals("file:/d.xml", corrected.getLocator().getSystemId());
    assertEquals(code, ((XPathException) corrected).getErrorCodeQName());
  }
}
