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
  /** Variables that the compiler makes. */
  public static final String SAXON_GENERATED_VARIABLE = "http://ns.welromex.com/generated-variable";
  /** Java types. */
  public static final String JAVA_TYPE = "http://ns.welromex.com/java-type";

  private NamespaceConstant() {
  }
}
