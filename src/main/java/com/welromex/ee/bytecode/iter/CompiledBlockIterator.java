/*
 * Base for iterators whose next method is generated code, holding the evaluation context and the
 * protected state and currentIterator fields for subclasses.
 */
package com.welromex.ee.bytecode.iter;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;

/**
  * Iterator implemented by compiled code.
 */

public abstract class CompiledBlockIterator implements SequenceIterator {

	protected int state = 0;
	protected XPathContext context;

	protected SequenceIterator currentIterator = null;

	public CompiledBlockIterator() {
	}

	public CompiledBlockIterator(XPathContext context) {
		this.context = context;
	}

	public XPathContext getContext() {
		return context;
	}

	public void setContext(XPathContext context) {
		this.context = context;
	}

	public abstract Item next();

	public void close() {
	}

	public SequenceIterator getAnother() throws XPathException {
		try {
			// The copy comes from the class's no-argument constructor and receives only the
			// context, so it starts at state 0 with no current iterator; reflection failures are
			// rethrown as XPathException.
			CompiledBlockIterator another = (CompiledBlockIterator) getClass()
					.newInstance();
			another.context = context;
			return another;
		} catch (InstantiationException e) {
			throw new XPathException(e);
		} catch (IllegalAccessException e) {
			throw new XPathException(e);
		}
	}

    public int getProperties() {
      // Reporting no properties means callers cannot assume lookahead or a known last position.
      return 0;
    }

}
