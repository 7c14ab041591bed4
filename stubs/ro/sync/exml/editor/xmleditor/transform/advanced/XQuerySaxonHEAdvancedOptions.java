// Stand-in for the XML editor (host) API, written for this project; not the editor itself.
package ro.sync.exml.editor.xmleditor.transform.advanced;

/**
 * Stand-in for the editor's advanced options of an XQuery scenario of the HE edition.
 */
public class XQuerySaxonHEAdvancedOptions extends SaxonHEAdvancedOptions {

  private boolean enabledLinkedTreeModel;

  /**
   * @return <code>true</code> to use the linked tree model.
   */
  public boolean isEnabledLinkedTreeModel() {
    return enabledLinkedTreeModel;
  }

  /**
   * @param enabledLinkedTreeModel <code>true</code> to use the linked tree model.
   */
  public void setEnabledLinkedTreeModel(boolean enabledLinkedTreeModel) {
    this.enabledLinkedTreeModel = enabledLinkedTreeModel;
  }
}
