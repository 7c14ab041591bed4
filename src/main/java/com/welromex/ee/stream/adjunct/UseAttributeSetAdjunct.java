/*
 * Decides the streamability of a use-attribute-set instruction; the superclass's general rules
 * apply only when the target attribute set is declared streamable.
 */
package com.welromex.ee.stream.adjunct;

import com.welromex.ee.stream.PostureAndSweep;

import java.util.List;

import net.sf.saxon.expr.instruct.UseAttributeSet;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;

public class UseAttributeSetAdjunct extends StreamingAdjunct {

    @Override
    public PostureAndSweep computeStreamability(boolean allowExtensions, ContextItemStaticInfo contextInfo, List<String> reasons) {
        UseAttributeSet exp = (UseAttributeSet)getExpression();
        if (!exp.isDeclaredStreamable()) {
            if (reasons !=null) {
                reasons.add("Attribute set " + exp.getTargetAttributeSetName().getDisplayName() + " is not declared streamable");
            }
            // Otherwise the instruction is roaming and free-ranging, and the set's display name is
            // recorded as the reason when a list is supplied.
            return PostureAndSweep.ROAMING_AND_FREE_RANGING;
        } else {
            return super.computeStreamability(allowExtensions, contextInfo, reasons);
        }
    }


}
