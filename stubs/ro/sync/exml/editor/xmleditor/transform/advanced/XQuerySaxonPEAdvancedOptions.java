// Stand-in for the XML editor (host) API, written for this project; not the editor itself.
package ro.sync.exml.editor.xmleditor.transform.advanced;

/**
 * Stand-in for the editor's advanced options of an XQuery scenario of the PE edition.
 */
public class XQuerySaxonPEAdvancedOptions extends SaxonHEAdvancedOptions {

  private boolean allowCallsOnExtensionFunctions;

  /**
   * @return <code>true</code> to allow calls on extension functions.
   */
  public boolean isAllowCallsOnExtensionFunctions() {
    return allowCallsOnExtensionFunctions;
  }

  /**
   * @param allowCallsOnExtensionFunctions <code>true</code> to allow calls on extension functions.
   */
  public void setAllowCallsOnExtensionFunctions(boolean allowCallsOnExtensionFunctions) {
    this.allowCallsOnExtensionFunctions = allowCallsOnExtensionFunctions;
  }
}
