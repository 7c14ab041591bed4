// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.instruct;

import net.sf.saxon.serialize.SerializationProperties;

/**
 * Stand-in for the engine's compiled query or stylesheet as a whole.
 */
public class Executable {

  private final SerializationProperties primarySerializationProperties;

  /**
   * @param primarySerializationProperties The output options that the query declares.
   */
  public Executable(SerializationProperties primarySerializationProperties) {
    this.primarySerializationProperties = primarySerializationProperties;
  }

  /**
   * @return The output options that the query declares.
   */
  public SerializationProperties getPrimarySerializationProperties() {
    return primarySerializationProperties;
  }
}
