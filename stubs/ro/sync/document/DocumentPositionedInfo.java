// Stand-in for the XML editor (host) API, written for this project; not the editor itself.
package ro.sync.document;

/**
 * Stand-in for the editor's problem entry: a severity, a message and a position in a document.
 */
public class DocumentPositionedInfo {

  private final int severity;
  private final String message;
  private final String systemID;
  private final int line;
  private final int column;
  private DetailedExceptionInfo detailedExceptionInfo;

  /**
   * @param severity 0 info, 1 warning, 2 error, 3 fatal error.
   * @param message  The message.
   * @param systemID The document.
   */
  public DocumentPositionedInfo(int severity, String message, String systemID) {
    this(severity, message, systemID, -1, -1);
  }

  /**
   * @param severity 0 info, 1 warning, 2 error, 3 fatal error.
   * @param message  The message.
   * @param systemID The document.
   * @param line     The line, or -1.
   * @param column   The column, or -1.
   */
  public DocumentPositionedInfo(int severity, String message, String systemID, int line, int column) {
    this.severity = severity;
    this.message = message;
    this.systemID = systemID;
    this.line = line;
    this.column = column;
  }

  /**
   * @return 0 info, 1 warning, 2 error, 3 fatal error.
   */
  public int getSeverity() {
    return severity;
  }

  /**
   * @return The message.
   */
  public String getMessage() {
    return message;
  }

  /**
   * @return The document.
   */
  public String getSystemID() {
    return systemID;
  }

  /**
   * @return The line, or -1.
   */
  public int getLine() {
    return line;
  }

  /**
   * @return The column, or -1.
   */
  public int getColumn() {
    return column;
  }

  /**
   * @param info The details.
   */
  public void setDetailedExceptionInfo(DetailedExceptionInfo info) {
    this.detailedExceptionInfo = info;
  }
}
