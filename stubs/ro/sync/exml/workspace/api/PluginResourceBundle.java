// Stand-in for the XML editor (host) API, written for this project; not the editor itself.
package ro.sync.exml.workspace.api;

/**
 * Stand-in for the editor's translated messages of a plug-in.
 */
public interface PluginResourceBundle {

  /**
   * @param key The key of a message.
   * @return The message, or <code>null</code> when there is none.
   */
  String getMessage(String key);
}
