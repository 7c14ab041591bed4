/*
 * Decides whether a sort expression can be streamed, which it can only be when its input sequence
 * is grounded. The general rules are then applied to the input and every sort key together. When
 * the overall sweep is motionless or consuming, the key list and each key are marked grounded and
 * motionless.
 */
package com.welromex.ee.stream.adjunct;

import com.welromex.ee.stream.Posture;
import com.welromex.ee.stream.PostureAndSweep;
import com.welromex.ee.stream.Streamability;
import com.welromex.ee.stream.Sweep;

import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;
import net.sf.saxon.expr.sort.SortExpression;
import net.sf.saxon.expr.sort.SortKeyDefinition;
import net.sf.saxon.expr.sort.SortKeyDefinitionList;

/**
 * Adjunct for streaming sort expressions
 */
public class SortExpressionAdjunct extends StreamingAdjunct {

    @Override
    public PostureAndSweep computeStreamability(boolean allowExtensions, ContextItemStaticInfo contextInfo, List<String> reasons) {
        SortExpression exp = (SortExpression)getExpression();
        Expression sortInput = exp.getBaseExpression();
        // A fresh list collects the base expression's reasons, so none of them reach the caller's
        // list; only the single message below is reported.
        PostureAndSweep basePS = sortInput.getStreamability(allowExtensions, contextInfo, new ArrayList<String>());
        if (basePS.getPosture() != Posture.GROUNDED) {
            // The reasons list is used here without a null check, so callers must pass a list.
            reasons.add("A sort expression is not streamable unless the input sequence is grounded");
            return PostureAndSweep.ROAMING_AND_FREE_RANGING;
        } else {
            // The general rules receive the base operand first, then each operand of each sort key
            // in key order, instead of the expression's own operand list.
            List<Operand> fn = new ArrayList<Operand>();
            fn.add(exp.getBaseOperand());
            SortKeyDefinitionList skdl = exp.getSortKeyDefinitionList();
            for (SortKeyDefinition skd : skdl) {
                for (Operand o: skd.operands()) {
                    fn.add(o);
                }
            }
            PostureAndSweep ps = Streamability.generalStreamabilityRules(getExpression(), fn, allowExtensions, contextInfo, reasons);
            if (ps.getSweep() == Sweep.MOTIONLESS || ps.getSweep() == Sweep.CONSUMING) {
                skdl.setPostureAndSweep(PostureAndSweep.GROUNDED_AND_MOTIONLESS);
                for (SortKeyDefinition skd : skdl) {
                    skd.setPostureAndSweep(PostureAndSweep.GROUNDED_AND_MOTIONLESS);
                }
            }
            return ps;
        }
    }

}
