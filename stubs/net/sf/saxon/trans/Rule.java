// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.trans;

import net.sf.saxon.pattern.Pattern;
import net.sf.saxon.trace.ExpressionPresenter;

/**
 * Stand-in for the engine's template rule of a mode: its pattern, precedence, priority and order.
 */
public class Rule {

  private final Pattern pattern;
  private final int precedence;
  private final double priority;
  private final int sequence;

  /**
   * @param pattern    The pattern.
   * @param precedence The import precedence.
   * @param priority   The priority.
   * @param sequence   The position of the rule in the mode.
   */
  public Rule(Pattern pattern, int precedence, double priority, int sequence) {
    this.pattern = pattern;
    this.precedence = precedence;
    this.priority = priority;
    this.sequence = sequence;
  }

  /**
   * @return The pattern.
   */
  public Pattern getPattern() {
    return pattern;
  }

  /**
   * @return The import precedence.
   */
  public int getPrecedence() {
    return precedence;
  }

  /**
   * @return The priority.
   */
  public double getPriority() {
    return priority;
  }

  /**
   * @return The position of the rule in the mode.
   */
  public int getSequence() {
    return sequence;
  }

  /**
   * @param out             Where the rule is written.
   * @param withPreconditions <code>true</code> to write its preconditions: the stand-in's rules hold none.
   * @throws XPathException If writing fails.
   */
  public void export(ExpressionPresenter out, boolean withPreconditions) throws XPathException {
    out.startElement("templateRule");
    out.emitAttribute("prec", String.valueOf(precedence));
    out.emitAttribute("prio", String.valueOf(priority));
    out.emitAttribute("seq", String.valueOf(sequence));
    pattern.export(out);
    out.endElement();
  }
}
