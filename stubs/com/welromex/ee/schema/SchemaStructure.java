// Stand-in for the project's schema compiler and component model, which this repository does not hold: the base of components.
package com.welromex.ee.schema;

import com.welromex.config.EnterpriseConfiguration;

import net.sf.saxon.s9api.Location;

/**
 * Stand-in for the base of schema components: the configuration, how far the component has been
 * checked, and where it was declared.
 */
public abstract class SchemaStructure {

  private EnterpriseConfiguration config;
  private ValidationStatus fixupStatus = ValidationStatus.UNVALIDATED;
  private ValidationStatus validationStatus = ValidationStatus.UNVALIDATED;
  private Location location;

  /**
   * @param config The configuration.
   */
  public void setConfiguration(EnterpriseConfiguration config) {
    this.config = config;
  }

  /**
   * @return The configuration.
   */
  public EnterpriseConfiguration getConfiguration() {
    return config;
  }

  /**
   * @return How far the references of the component have been resolved.
   */
  public ValidationStatus getFixupStatus() {
    return fixupStatus;
  }

  /**
   * @param status How far the references of the component have been resolved.
   */
  public void setFixupStatus(ValidationStatus status) {
    this.fixupStatus = status;
  }

  /**
   * @return How far the component has been checked.
   */
  public ValidationStatus getValidationStatus() {
    return validationStatus;
  }

  /**
   * @param status How far the component has been checked.
   */
  public void setValidationStatus(ValidationStatus status) {
    this.validationStatus = status;
  }

  /**
   * @param location Where the component was declared.
   */
  public void setLocation(Location location) {
    this.location = location;
  }

  /**
   * @param other Another component.
   * @return <code>true</code> if both were declared at the same place, or neither has a place.
   */
  public boolean hasSameLocation(SchemaStructure other) {
    return location == null ? other.location == null : other.location != null
        && String.valueOf(location.getSystemId()).equals(String.valueOf(other.location.getSystemId()))
        && location.getLineNumber() == other.location.getLineNumber()
        && location.getColumnNumber() == other.location.getColumnNumber();
  }
}
