// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.trans;

import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.saxon.om.StructuredQName;

/**
 * Stand-in for the engine's decimal formats of a package.
 */
public class DecimalFormatManager {

  private final DecimalSymbols defaultFormat = new DecimalSymbols();
  private final Map<StructuredQName, DecimalSymbols> namedFormats = new LinkedHashMap<>();

  /**
   * @return The default format.
   */
  public DecimalSymbols getDefaultDecimalFormat() {
    return defaultFormat;
  }

  /**
   * @return The names of the named formats.
   */
  public Iterable<StructuredQName> getDecimalFormatNames() {
    return namedFormats.keySet();
  }

  /**
   * @param name A name.
   * @return The format of that name, or <code>null</code>.
   */
  public DecimalSymbols getNamedDecimalFormat(StructuredQName name) {
    return namedFormats.get(name);
  }
}
