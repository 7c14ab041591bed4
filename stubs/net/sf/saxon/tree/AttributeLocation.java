// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.tree;

import net.sf.saxon.expr.parser.Loc;

/**
 * Stand-in for the engine's location of an attribute in a stylesheet or document.
 */
public class AttributeLocation extends Loc {

  /**
   * @param systemId     The system ID of the document.
   * @param lineNumber   The line of the element.
   * @param columnNumber The column of the element.
   */
  public AttributeLocation(String systemId, int lineNumber, int columnNumber) {
    super(systemId, lineNumber, columnNumber);
  }
}
