/*
 * Checks ResultsManagerUtil against stub workspaces: the problems tab title comes from the
 * resource bundle under the key Transformation_problems and falls back to "Transformation
 * Problems", and cleaning a tab passes the tab name, null results and the problem type to the
 * results manager.
 */
package com.valtevik.saxon.transformer.error.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import ro.sync.exml.workspace.api.PluginResourceBundle;
import ro.sync.exml.workspace.api.results.ResultsManager;
import ro.sync.exml.workspace.api.standalone.StandalonePluginWorkspace;

/**
 * Showing transformation problems in the editor's results view.
 */
class ResultsManagerUtilTest {

  /**
   * Builds a workspace whose bundle and results manager are the given ones, either of which may be
   * null.
   */
  private static StandalonePluginWorkspace workspace(PluginResourceBundle bundle, ResultsManager manager) {
    return new StandalonePluginWorkspace() {
      @Override
      public PluginResourceBundle getResourceBundle() {
        return bundle;
      }

      @Override
      public ResultsManager getResultsManager() {
        return manager;
      }
    };
  }

  @Test
  void tabTitleComesFromResourceBundle() {
    assertEquals("Problèmes", ResultsManagerUtil.createTabTitle(
        workspace(key -> "Transformation_problems".equals(key) ? "Problèmes" : null, null)));
    // A bundle that returns null, a null bundle and a workspace given as a lambda returning null
    // all fall back to the English title.
    assertEquals("Transformation Problems", ResultsManagerUtil.createTabTitle(workspace(key -> null, null)));
    assertEquals("Transformation Problems", ResultsManagerUtil.createTabTitle(workspace(null, null)));
    assertEquals("Transformation Problems", ResultsManagerUtil.createTabTitle(() -> null));
  }

  @Test
  void cleaningTabSetsEmptyProblemResults() {
    // Records each call to the results manager as its tab, results and type, to count and inspect
    // them.
    List<Object[]> calls = new ArrayList<>();
    ResultsManagerUtil.cleanErrorsTab(workspace(null, (tab, results, type) -> calls.add(new Object[] {tab, results, type})), "XQuery");
    assertEquals(1, calls.size());
    assertEquals("XQuery", calls.get(0)[0]);
    assertNull(calls.get(0)[1]);
    assertEquals(ResultsManager.ResultType.PROBLEM, calls.get(0)[2]);
    // A null workspace must not throw; the test passes only if this call returns normally.
    ResultsManagerUtil.cleanErrorsTab(null, "XQuery");
  }
}
