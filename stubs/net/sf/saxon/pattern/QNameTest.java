// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.pattern;

import net.sf.saxon.om.StructuredQName;

/**
 * A test of a name, such as the error codes a catch clause catches.
 */
public interface QNameTest {

  boolean matches(StructuredQName qname);
}
