/*
 * Takes all of its behaviour from AtomicSequenceConverterADJ, giving untyped sequence converters
 * their own adjunct class.
 */
package com.welromex.ee.expr;

import net.sf.saxon.expr.Expression;

public class UntypedSequenceConverterADJ extends AtomicSequenceConverterADJ {
	
	public UntypedSequenceConverterADJ(Expression e) {
		super(e);
	}
}
