// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.parser;

import net.sf.saxon.s9api.Location;

/**
 * Stand-in for the engine's XPath parser: only the location of an expression nested in a
 * containing construct, such as an attribute.
 */
public class XPathParser {

  /**
   * The location of an expression within a containing location.
   */
  public static class NestedLocation implements Location {

    private final Location containingLocation;
    private final int localLineNumber;
    private final int columnNumber;

    /**
     * @param containingLocation The containing location.
     * @param localLineNumber    The line within the expression, or -1 when unknown.
     * @param columnNumber       The column within the expression.
     */
    public NestedLocation(Location containingLocation, int localLineNumber, int columnNumber) {
      this.containingLocation = containingLocation;
      this.localLineNumber = localLineNumber;
      this.columnNumber = columnNumber;
    }

    /**
     * @return The containing location.
     */
    public Location getContainingLocation() {
      return containingLocation;
    }

    /**
     * @return The line within the expression.
     */
    public int getLocalLineNumber() {
      return localLineNumber;
    }

    @Override
    public String getSystemId() {
      return containingLocation == null ? null : containingLocation.getSystemId();
    }

    @Override
    public String getPublicId() {
      return null;
    }

    @Override
    public int getLineNumber() {
      return localLineNumber;
    }

    @Override
    public int getColumnNumber() {
      return columnNumber;
    }
  }
}
