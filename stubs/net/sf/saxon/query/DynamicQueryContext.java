// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.query;

import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.saxon.Configuration;
import net.sf.saxon.lib.ErrorReporter;
import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.StructuredQName;

/**
 * Stand-in for the engine's dynamic context of one query run: the context item and the values of
 * external variables.
 */
public class DynamicQueryContext {

  private Item contextItem;
  private final Map<StructuredQName, GroundedValue> parameters = new LinkedHashMap<>();

  /**
   * @param config The configuration.
   */
  public DynamicQueryContext(Configuration config) {
  }

  /**
   * @param item The context item.
   */
  public void setContextItem(Item item) {
    this.contextItem = item;
  }

  /**
   * @return The context item, or <code>null</code>.
   */
  Item getContextItem() {
    return contextItem;
  }

  /**
   * @param name  The name of an external variable.
   * @param value Its value.
   */
  public void setParameter(StructuredQName name, GroundedValue value) {
    parameters.put(name, value);
  }

  /**
   * @return The values of the external variables.
   */
  Map<StructuredQName, GroundedValue> getParameters() {
    return parameters;
  }

  /**
   * BaseX throws the errors raised while running, so the stand-in reports none.
   *
   * @param reporter The reporter of errors raised while running.
   */
  public void setErrorReporter(ErrorReporter reporter) {
  }
}
