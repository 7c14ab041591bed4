// Stand-in for the XML editor (host) API, written for this project; not the editor itself.
package ro.sync.exml.workspace.api.results;

import java.util.List;

import ro.sync.document.DocumentPositionedInfo;

/**
 * Stand-in for the editor's results view, with a tab of entries for each key.
 */
public interface ResultsManager {

  /**
   * The kinds of results.
   */
  enum ResultType {
    PROBLEM
  }

  /**
   * Replaces the entries of a tab.
   *
   * @param tabKey  The tab.
   * @param results The entries, <code>null</code> for none.
   * @param type    The kind of the entries.
   */
  void setResults(String tabKey, List<DocumentPositionedInfo> results, ResultType type);
}
