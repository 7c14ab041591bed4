// Stand-in for the XML editor (host) API, written for this project; not the editor itself.
package ro.sync.exml.workspace.api;

import ro.sync.exml.workspace.api.results.ResultsManager;

/**
 * Stand-in for the editor's workspace that it hands to a plug-in.
 */
public interface PluginWorkspace {

  /**
   * @return The manager of the results view, or <code>null</code>.
   */
  ResultsManager getResultsManager();
}
