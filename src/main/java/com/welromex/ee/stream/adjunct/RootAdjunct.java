package com.welromex.ee.stream.adjunct;

import com.welromex.ee.stream.Posture;
import com.welromex.ee.stream.PostureAndSweep;

import java.util.List;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.SystemFunctionCall;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;
import net.sf.saxon.pattern.Pattern;

/**
 * An adjunct defining streaming behaviour of the fn:root function
 */

public class RootAdjunct extends StreamingAdjunct {

    /**
     * Turn an expression into a streaming pattern.
     *
     * @param config the Saxon configuration
     * @return null, since no streaming pattern is available for this function
     */
    @Override
    public Pattern toStreamingPattern(Configuration config) {
        return null;
    }

    /**
     * The posture follows the argument's: grounded or roaming input is returned unchanged, and any
     * other posture becomes climbing, since reaching the root from a streamed node moves up the
     * tree. The argument's sweep is always kept.
     */
    @Override
    public PostureAndSweep computeStreamability(boolean allowExtensions, ContextItemStaticInfo contextInfo, List<String> reasons) {
        SystemFunctionCall exp = (SystemFunctionCall)getExpression();

        PostureAndSweep ps = exp.getArg(0).getStreamability(allowExtensions, contextInfo, reasons);

        switch (exp.getArg(0).getPosture()) {
            case GROUNDED:
            case ROAMING:
                return ps;
            default:
                return new PostureAndSweep(Posture.CLIMBING, ps.getSweep());
        }
    }


}
