// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

/**
 * Stand-in for the engine's checks of XML names.
 */
public final class NameChecker {

  private NameChecker() {
  }

  /**
   * @param qname A lexical QName.
   * @return Its prefix ("" for none) and its local part.
   * @throws QNameException If either is not an NCName.
   */
  public static String[] getQNameParts(CharSequence lexicalName) throws QNameException {
    String qname = lexicalName.toString();
    int colon = qname.indexOf(':');
    String[] parts = {colon < 0 ? "" : qname.substring(0, colon), qname.substring(colon + 1)};
    if (!parts[0].isEmpty() && !isNCName(parts[0]) || !isNCName(parts[1])) {
      throw new QNameException("Invalid QName " + qname);
    }
    return parts;
  }

  private static boolean isNCName(String name) {
    if (name.isEmpty() || !Character.isLetter(name.charAt(0)) && name.charAt(0) != '_') {
      return false;
    }
    for (char c : name.toCharArray()) {
      if (!Character.isLetterOrDigit(c) && "._-".indexOf(c) < 0) {
        return false;
      }
    }
    return true;
  }
}
