// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.functions;

import java.net.URI;

import net.sf.saxon.expr.sort.CodepointCollator;
import net.sf.saxon.lib.StringCollator;

/**
 * A function whose collation is fixed when it is compiled.
 */
public abstract class CollatingFunctionFixed extends SystemFunction {

  private String collationName = CodepointCollator.getInstance().getCollationURI();
  private StringCollator stringCollator = CodepointCollator.getInstance();

  /**
   * @param name     The collation's name, maybe relative to the static base URI.
   * @param collator The collation, or <code>null</code> if it is found from the configuration
   *                 when the function runs.
   */
  public void setCollation(String name, StringCollator collator) {
    this.collationName = name;
    this.stringCollator = collator;
  }

  public String getCollationName() {
    return collationName;
  }

  public StringCollator getStringCollator() {
    return stringCollator;
  }

  /**
   * @param collationName A collation name.
   * @param expandBase    The base URI it is resolved against, or <code>null</code>.
   * @return The absolute collation URI.
   */
  public static String expandCollationURI(String collationName, URI expandBase) {
    URI uri = URI.create(collationName);
    return uri.isAbsolute() || expandBase == null ? collationName : expandBase.resolve(uri).toString();
  }
}
