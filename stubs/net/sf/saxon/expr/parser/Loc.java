// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.parser;

/**
 * Stand-in for the engine's plain location: a system ID, a line and a column.
 */
public class Loc implements Location {

  /** No known location. */
  public static final Loc NONE = new Loc(null, -1, -1);

  private final String systemId;
  private final int lineNumber;
  private final int columnNumber;

  /**
   * @param systemId     The system ID.
   * @param lineNumber   The line.
   * @param columnNumber The column.
   */
  public Loc(String systemId, int lineNumber, int columnNumber) {
    this.systemId = systemId;
    this.lineNumber = lineNumber;
    this.columnNumber = columnNumber;
  }

  @Override
  public String getSystemId() {
    return systemId;
  }

  @Override
  public String getPublicId() {
    return null;
  }

  @Override
  public int getLineNumber() {
    return lineNumber;
  }

  @Override
  public int getColumnNumber() {
    return columnNumber;
  }
}
