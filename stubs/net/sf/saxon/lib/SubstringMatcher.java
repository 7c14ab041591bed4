// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.lib;

public interface SubstringMatcher extends StringCollator {

  boolean contains(String s1, String s2);
}
