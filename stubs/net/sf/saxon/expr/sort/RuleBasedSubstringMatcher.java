// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.sort;

import java.text.RuleBasedCollator;

import net.sf.saxon.lib.SubstringMatcher;

/**
 * Substring matching under a Java rule-based collator: a substring matches when the collator
 * finds it equal to the one sought.
 */
public class RuleBasedSubstringMatcher implements SubstringMatcher {

  private final String uri;
  private final RuleBasedCollator collator;

  public RuleBasedSubstringMatcher(String uri, RuleBasedCollator collator) {
    this.uri = uri;
    this.collator = collator;
  }

  @Override
  public String getCollationURI() {
    return uri;
  }

  @Override
  public boolean contains(String s1, String s2) {
    for (int start = 0; start <= s1.length(); start++) {
      for (int end = start; end <= s1.length(); end++) {
        if (collator.equals(s1.substring(start, end), s2)) {
          return true;
        }
      }
    }
    return false;
  }
}
