package com.valtevik.saxon.transformer.xquery.error;

import net.sf.saxon.expr.parser.Loc;

/**
 * Location of an XQuery problem, as corrected by {@link XQLocatorUtil}.
 */
class XQLocation extends Loc {

  /**
   * Constructor.
   * 
   * @param systemId     System ID.
   * @param lineNumber   Line, or -1 when unknown.
   * @param columnNumber Column.
   */
  XQLocation(String systemId, int lineNumber, int columnNumber) {
    super(systemId, lineNumber, columnNumber);
  }
}
