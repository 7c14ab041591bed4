// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.lib;

/**
 * Stand-in for the engine's typed configuration feature: a property name and its value when unset.
 *
 * @param <T> The type of its value.
 */
public final class Feature<T> {

  /** Whether a namespace may be imported from several schema documents. */
  public static final Feature<Boolean> MULTIPLE_SCHEMA_IMPORTS = new Feature<>("multipleSchemaImports", false);

  private final String name;
  private final T defaultValue;

  private Feature(String name, T defaultValue) {
    this.name = name;
    this.defaultValue = defaultValue;
  }

  /**
   * @return The local name of the property, after the configuration's prefix of feature names.
   */
  public String getName() {
    return name;
  }

  /**
   * @return The value when unset.
   */
  public T getDefaultValue() {
    return defaultValue;
  }
}
