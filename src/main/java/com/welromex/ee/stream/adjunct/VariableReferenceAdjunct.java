/*
 * Works out the posture and sweep of a variable reference by walking up the expression tree from
 * the reference. A local variable bound by a let to the context item takes the context item's
 * known posture and sweep. It becomes climbing and motionless instead if some operand between the
 * reference and its let is evaluated repeatedly. A reference to a LocalVariableBinding becomes
 * climbing and motionless only inside a repeatedly evaluated operand under a
 * PatternThatSetsCurrent that binds it. All other references are grounded and motionless.
 */
package com.welromex.ee.stream.adjunct;

import com.welromex.ee.stream.Posture;
import com.welromex.ee.stream.PostureAndSweep;
import com.welromex.ee.stream.Sweep;

import java.util.List;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.ContextItemExpression;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.LetExpression;
import net.sf.saxon.expr.LocalBinding;
import net.sf.saxon.expr.LocalVariableReference;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.VariableReference;
import net.sf.saxon.expr.flwor.LocalVariableBinding;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;
import net.sf.saxon.pattern.Pattern;
import net.sf.saxon.pattern.PatternThatSetsCurrent;

public class VariableReferenceAdjunct extends StreamingAdjunct {

    @Override
    public PostureAndSweep computeStreamability(boolean allowExtensions, ContextItemStaticInfo contextInfo, List<String> reasons) {
        VariableReference exp = (VariableReference)getExpression();
        if (exp instanceof LocalVariableReference) {
            LocalBinding binding = (LocalBinding) exp.getBinding();
            if (binding instanceof LetExpression &&
                    ((LetExpression) binding).getSequence() instanceof ContextItemExpression) {
                // A variable bound to the context item takes the posture and sweep of the context item,
                // unless it is referenced repeatedly within the scope of the binding.
                ContextItemExpression cie = (ContextItemExpression) ((LetExpression) binding).getSequence();
                // A grounded or unknown context item posture leaves the variable grounded and
                // motionless, so the upward walk is needed only for a non-grounded context item.
                if (cie.getPostureAndSweepIfKnown() != null && cie.getPosture() != Posture.GROUNDED) {
                    Expression e = exp;
                    while (e != binding) {
                        Expression p = e.getParentExpression();
                        for (Operand o : p.operands()) {
                            // Each step checks whether the child on the path is evaluated
                            // repeatedly by its parent, since the reference would then be
                            // evaluated more than once.
                            if (o.getChildExpression() == e && o.isEvaluatedRepeatedly()) {
                                return new PostureAndSweep(Posture.CLIMBING, Sweep.MOTIONLESS);
                            }
                        }
                        e = p;
                    }

                    return cie.getPostureAndSweepIfKnown();
                }
                return new PostureAndSweep(Posture.GROUNDED, Sweep.MOTIONLESS);
            }

            if (binding instanceof LocalVariableBinding) {
                Expression e = exp;
                Expression p = e.getParentExpression();
                boolean inLoop = false;
                // Once a repeated operand is found, inLoop stays true and the operand scan stops;
                // the walk then goes on to the root, looking for a pattern that sets current with
                // this binding.
                while (p != null) {
                    if (!inLoop) {
                        for (Operand o : p.operands()) {
                            if (o.getChildExpression() == e && o.isEvaluatedRepeatedly()) {
                                inLoop = true;
                                break;
                            }
                        }
                    }
                    if (inLoop && p instanceof PatternThatSetsCurrent &&
                            ((PatternThatSetsCurrent) p).getCurrentBinding() == binding) {
                        return new PostureAndSweep(Posture.CLIMBING, Sweep.MOTIONLESS);
                    }
                    e = p;
                    p = e.getParentExpression();
                }
            }
        }
        return PostureAndSweep.GROUNDED_AND_MOTIONLESS;

    }

    /**
     * Returning null means a variable reference yields no streaming pattern, so a union, intersect
     * or except with it as an operand yields none either.
     */
    public Pattern toStreamingPattern(Configuration config) {
        return null;
    }


}
