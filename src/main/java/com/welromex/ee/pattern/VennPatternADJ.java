package com.welromex.ee.pattern;

import net.sf.saxon.pattern.Pattern;
import net.sf.saxon.pattern.VennPattern;

/** VennPattern is intended to describe how the results of two patterns overlap.
 * This class just captures features common to intersect, difference and union */

public abstract class VennPatternADJ extends PatternADJ {
	
	/**
	 * The left and right operands, with adjuncts built once at construction.
	 */
	protected Pattern p1, p2;
	PatternADJ p1ADJ, p2ADJ;
	
	public VennPatternADJ(Pattern p) {
		super( p);
		VennPattern vp = (VennPattern)p;
		p1 = vp.getLHS();
		p2 = vp.getRHS();
		p1ADJ =  getPatternAdjunct( p1);
		p2ADJ =  getPatternAdjunct( p2);
	}
}
