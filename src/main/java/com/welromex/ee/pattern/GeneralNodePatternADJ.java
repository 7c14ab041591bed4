package com.welromex.ee.pattern;

import net.sf.saxon.pattern.Pattern;

/**
 * The adjunct of a pattern of a general path: it is matched as it stands.
 */
public class GeneralNodePatternADJ extends PatternADJ {

    public GeneralNodePatternADJ(Pattern p) {
        super(p);
    }
}
