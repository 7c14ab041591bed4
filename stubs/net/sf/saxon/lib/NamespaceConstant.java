// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.lib;

/**
 * Stand-in for the engine's namespace URIs; those that are the engine's own are the project's here.
 */
public final class NamespaceConstant {

  /** The functions of XPath. */
  public static final String FN = "http://www.w3.org/2005/xpath-functions";
  /** The XML namespace. */
  public static final String XML = "http://www.w3.org/XML/1998/namespace";
  /** XML Schema. */
  public static final String SCHEMA = "http://www.w3.org/2001/XMLSchema";
  /** The map functions. */
  public static final String MAP_FUNCTIONS = "http://www.w3.org/2005/xpath-functions/map";
  /** The array functions. */
  public static final String ARRAY_FUNCTIONS = "http://www.w3.org/2005/xpath-functions/array";
  /** The math functions. */
  public static final String MATH = "http://www.w3.org/2005/xpath-functions/math";
  /** The error codes. */
  public static final String ERR = "http://www.w3.org/2005/xqt-errors";
  /** Variables that the compiler makes. */
  public static final String SAXON_GENERATED_VARIABLE = "http://ns.welromex.com/generated-variable";
  /** Java types. */
  public static final String JAVA_TYPE = "http://ns.welromex.com/java-type";

  private NamespaceConstant() {
  }

  /**
   * @param prefix A prefix.
   * @return The namespace it is conventionally bound to, or <code>null</code>.
   */
  public static String getUriForConventionalPrefix(String prefix) {
    switch (prefix) {
      case "xml":
        return XML;
      case "xs":
        return SCHEMA;
      case "fn":
        return FN;
      case "math":
        return MATH;
      case "err":
        return ERR;
      default:
        return null;
    }
  }
}
