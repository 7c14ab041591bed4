// Stand-in for the XML editor (host) API, written for this project; not the editor itself.
package ro.sync.document;

import java.net.URL;

/**
 * Stand-in for the editor's details of a problem, such as its stack trace, shown on demand.
 */
public class DetailedExceptionInfo {

  /**
   * @param details The full text.
   * @param url     The document.
   * @param message The message.
   */
  public DetailedExceptionInfo(String details, URL url, String message) {
  }
}
