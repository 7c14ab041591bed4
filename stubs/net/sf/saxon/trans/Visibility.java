// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.trans;

public enum Visibility {
  PUBLIC, PRIVATE, FINAL, ABSTRACT, HIDDEN, ABSENT
}
