// Stand-in for the project's streaming run-time, which this repository does not hold: the general streamability rules.
package com.welromex.ee.stream;

import java.util.List;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;

/**
 * The general rules in a plain form: the sweep is the widest of the operands'; a free-ranging
 * operand makes the expression roaming, any other leaves it grounded.
 */
public class Streamability {

  public static PostureAndSweep generalStreamabilityRules(Expression expression, Iterable<Operand> operands,
      boolean allowExtensions, ContextItemStaticInfo contextInfo, List<String> reasons) {
    Sweep sweep = Sweep.MOTIONLESS;
    for (Operand operand : operands) {
      sweep = Sweep.wider(sweep,
          operand.getChildExpression().getStreamability(allowExtensions, contextInfo, reasons).getSweep());
    }
    if (sweep == Sweep.FREE_RANGING) {
      if (reasons != null) {
        reasons.add("Expression " + expression.toShortString() + " has a free-ranging operand");
      }
      return PostureAndSweep.ROAMING_AND_FREE_RANGING;
    }
    return new PostureAndSweep(Posture.GROUNDED, sweep);
  }
}
