/*
 * Gives the xsl:stream instruction the posture and sweep of its href operand alone; no other
 * operand affects the result, and the caller's reasons list is passed straight through.
 */
package com.welromex.ee.stream.adjunct;

import com.welromex.ee.stream.PostureAndSweep;
import com.welromex.ee.stream.StreamInstr;

import java.util.List;

import net.sf.saxon.expr.parser.ContextItemStaticInfo;

/**
 * Adjunct for handling xsl:stream instructions. Streamability is determined by the href operand.
 */

public class StreamInstrAdjunct extends StreamingAdjunct {
    public StreamInstrAdjunct() {
    }

    @Override
    public PostureAndSweep computeStreamability(boolean allowExtensions, ContextItemStaticInfo contextInfo, List<String> reasons) {
        StreamInstr exp = (StreamInstr)getExpression();
        return exp.getHref().getStreamability(allowExtensions, contextInfo, reasons);
    }

}
