// Stand-in for the XML editor (host) API, written for this project; not the editor itself.
package ro.sync.exml.editor.xmleditor.transform.advanced;

/**
 * Stand-in for the editor's advanced options of an XQuery scenario of the EE edition.
 */
public class XQuerySaxonEEAdvancedOptions extends XQuerySaxonPEAdvancedOptions {

  private boolean enableXQueryUpdate;
  private boolean enableBackup;
  private String sourceValidation;
  private boolean treatResultValidationErrorsAsWarnings;
  private boolean addCommentsForValidationErrors;

  /**
   * @return <code>true</code> to allow XQuery Update.
   */
  public boolean isEnableXQueryUpdate() {
    return enableXQueryUpdate;
  }

  /**
   * @param enableXQueryUpdate <code>true</code> to allow XQuery Update.
   */
  public void setEnableXQueryUpdate(boolean enableXQueryUpdate) {
    this.enableXQueryUpdate = enableXQueryUpdate;
  }

  /**
   * @return <code>true</code> to back up files that an update changes.
   */
  public boolean isEnableBackup() {
    return enableBackup;
  }

  /**
   * @param enableBackup <code>true</code> to back up files that an update changes.
   */
  public void setEnableBackup(boolean enableBackup) {
    this.enableBackup = enableBackup;
  }

  /**
   * @return The validation of source documents.
   */
  public String getSourceValidation() {
    return sourceValidation;
  }

  /**
   * @param sourceValidation The validation of source documents.
   */
  public void setSourceValidation(String sourceValidation) {
    this.sourceValidation = sourceValidation;
  }

  /**
   * @return <code>true</code> to report validation errors of the result as warnings.
   */
  public boolean isTreatResultValidationErrorsAsWarnings() {
    return treatResultValidationErrorsAsWarnings;
  }

  /**
   * @param treatResultValidationErrorsAsWarnings <code>true</code> to report validation errors of the result as warnings.
   */
  public void setTreatResultValidationErrorsAsWarnings(boolean treatResultValidationErrorsAsWarnings) {
    this.treatResultValidationErrorsAsWarnings = treatResultValidationErrorsAsWarnings;
  }

  /**
   * @return <code>true</code> to add comments for validation errors.
   */
  public boolean isAddCommentsForValidationErrors() {
    return addCommentsForValidationErrors;
  }

  /**
   * @param addCommentsForValidationErrors <code>true</code> to add comments for validation errors.
   */
  public void setAddCommentsForValidationErrors(boolean addCommentsForValidationErrors) {
    this.addCommentsForValidationErrors = addCommentsForValidationErrors;
  }
}
