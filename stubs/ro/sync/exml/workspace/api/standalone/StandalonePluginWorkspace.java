// Stand-in for the XML editor (host) API, written for this project; not the editor itself.
package ro.sync.exml.workspace.api.standalone;

import ro.sync.exml.workspace.api.PluginResourceBundle;
import ro.sync.exml.workspace.api.PluginWorkspace;

/**
 * Stand-in for the editor's workspace when the editor runs as a program of its own.
 */
public interface StandalonePluginWorkspace extends PluginWorkspace {

  /**
   * @return The translated messages, or <code>null</code>.
   */
  PluginResourceBundle getResourceBundle();
}
