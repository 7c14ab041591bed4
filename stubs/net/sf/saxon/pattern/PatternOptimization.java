// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.pattern;

import javax.xml.stream.XMLStreamWriter;

/**
 * Stand-in for the engine's settings of the optimization of patterns: the base edition optimizes none.
 */
public class PatternOptimization {

  /**
   * @return <code>true</code> if patterns are optimized.
   */
  public boolean isOptimize() {
    return false;
  }

  /**
   * @param out Where the settings are written: the base edition has none.
   */
  public void write(XMLStreamWriter out) {
  }
}
