// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.trans;

import net.sf.saxon.pattern.PatternOptimization;

/**
 * Stand-in for the engine's compiler settings.
 */
public class CompilerInfo {

  private PatternOptimization patternOptimization = new PatternOptimization();

  /**
   * @return The settings of the optimization of patterns.
   */
  public PatternOptimization getPatternOptimization() {
    return patternOptimization;
  }

  /**
   * @param patternOptimization The settings of the optimization of patterns.
   */
  public void setPatternOptimization(PatternOptimization patternOptimization) {
    this.patternOptimization = patternOptimization;
  }
}
