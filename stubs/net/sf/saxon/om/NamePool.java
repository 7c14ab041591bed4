// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the engine's pool of names: a number, the fingerprint, for each namespace URI and
 * local name. One table serves the whole Java VM, so built-in names have the same number in every
 * configuration; xml:id is 388, xs:ID 560, xs:dateTimeStamp 565, others are numbered from 1024.
 */
public class NamePool {

  private static final Map<String, Integer> FINGERPRINTS = new HashMap<>(Map.of(
      "{http://www.w3.org/XML/1998/namespace}id", 388,
      "{http://www.w3.org/2001/XMLSchema}ID", 560,
      "{http://www.w3.org/2001/XMLSchema}dateTimeStamp", 565));
  private static int next = 1024;

  /**
   * @param uri       A namespace URI, "" for none.
   * @param localName A local name.
   * @return The fingerprint of the name, the same for each call.
   */
  public static synchronized int getStandardFingerprint(String uri, String localName) {
    return FINGERPRINTS.computeIfAbsent("{" + uri + "}" + localName, key -> next++);
  }

  /**
   * @param fingerprint A fingerprint.
   * @return The local name it was given for, or <code>null</code>.
   */
  public static synchronized String getLocalName(int fingerprint) {
    for (Map.Entry<String, Integer> entry : FINGERPRINTS.entrySet()) {
      if (entry.getValue() == fingerprint) {
        return entry.getKey().substring(entry.getKey().indexOf('}') + 1);
      }
    }
    return null;
  }

  /**
   * @param uri       A namespace URI, "" for none.
   * @param localName A local name.
   * @return The fingerprint of the name.
   */
  public int allocateFingerprint(String uri, String localName) {
    return getStandardFingerprint(uri, localName);
  }
}
