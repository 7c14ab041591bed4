package com.valtevik.saxon.transformer.error.util;

import ro.sync.exml.workspace.api.PluginResourceBundle;
import ro.sync.exml.workspace.api.PluginWorkspace;
import ro.sync.exml.workspace.api.results.ResultsManager;
import ro.sync.exml.workspace.api.standalone.StandalonePluginWorkspace;

/**
 * Utility class for Results Manager.
 */
public final class ResultsManagerUtil {

  /**
   * Private constructor to avoid instantiating this utility class.
   */
  private ResultsManagerUtil() {
    throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
  }

  /**
   * Create a tab title.
   * @param pluginWorkspace The plugin workspace.
   * 
   * @return Title of the result tab.
   */
  public static String createTabTitle(PluginWorkspace pluginWorkspace) {
    // This title is kept when the workspace is not standalone, has no bundle, or has no message
    // for the key.
    String tabTitle = "Transformation Problems";
    if (pluginWorkspace instanceof StandalonePluginWorkspace) {
      StandalonePluginWorkspace standaloneWorkspace = (StandalonePluginWorkspace) pluginWorkspace;
      PluginResourceBundle resourceBundle = standaloneWorkspace.getResourceBundle();
      if (resourceBundle != null) {
        String message = resourceBundle.getMessage("Transformation_problems");
        if (message != null) {
          tabTitle = message;
        }
      }
    }
    return tabTitle;
  }
  
  /**
   * Remove all content from Errors view tab.
   */
  public static void cleanErrorsTab(PluginWorkspace pluginWorkspace, String tabName) {
    // Without a workspace or a results manager nothing is cleared.
    if (pluginWorkspace != null) {
      ResultsManager resultsManager = pluginWorkspace.getResultsManager();
      if (resultsManager != null) {
        // Passing null results empties the problems shown in the tab.
        resultsManager.setResults(tabName, null, ResultsManager.ResultType.PROBLEM);
      }
    }
  }
}
