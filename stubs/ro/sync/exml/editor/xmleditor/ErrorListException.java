// Stand-in for the XML editor (host) API, written for this project; not the editor itself.
package ro.sync.exml.editor.xmleditor;

import java.util.List;

import ro.sync.document.DocumentPositionedInfo;

/**
 * Stand-in for the editor's exception that carries a list of problems.
 */
public class ErrorListException extends Exception {

  private final transient List<DocumentPositionedInfo> errorList;

  /**
   * @param errorList The problems.
   */
  public ErrorListException(List<DocumentPositionedInfo> errorList) {
    super(errorList.isEmpty() ? "" : errorList.get(0).getMessage());
    this.errorList = errorList;
  }

  /**
   * @return The problems.
   */
  public List<DocumentPositionedInfo> getErrorList() {
    return errorList;
  }
}
