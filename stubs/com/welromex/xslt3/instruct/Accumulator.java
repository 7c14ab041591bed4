// Stand-in for the project's XSLT compiler, which this repository does not hold: the compiled xsl:accumulator.
package com.welromex.xslt3.instruct;

import java.util.Map;

import net.sf.saxon.expr.Component;
import net.sf.saxon.expr.instruct.ComponentCode;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for a compiled accumulator, which the XSLT compiler makes.
 */
public abstract class Accumulator extends ComponentCode {

  /**
   * @param presenter      Where the package is written.
   * @param componentIdMap The ids of the components written so far.
   * @throws XPathException If writing fails.
   */
  public abstract void export(ExpressionPresenter presenter, Map<Component, Integer> componentIdMap) throws XPathException;
}
