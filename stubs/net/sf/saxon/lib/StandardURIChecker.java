// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.lib;

import java.net.URI;
import java.net.URISyntaxException;

public class StandardURIChecker {

  private static final StandardURIChecker INSTANCE = new StandardURIChecker();

  public static StandardURIChecker getInstance() {
    return INSTANCE;
  }

  /**
   * @param value A string.
   * @return Whether it is a URI reference.
   */
  public boolean isValidURI(CharSequence value) {
    try {
      new URI(value.toString().trim());
      return true;
    } catch (URISyntaxException e) {
      return false;
    }
  }
}
