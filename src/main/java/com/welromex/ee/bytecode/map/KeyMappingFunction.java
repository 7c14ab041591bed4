/*
 * Maps each atomic key value to the nodes of one document that the key set selects for it, asking
 * the KeyManager with a fixed context. The four collaborators are set once in the constructor and
 * used unchanged by every map call, each returning an iterator.
 */
package com.welromex.ee.bytecode.map;

import net.sf.saxon.expr.MappingFunction;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.TreeInfo;
import net.sf.saxon.trans.KeyDefinitionSet;
import net.sf.saxon.trans.KeyManager;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.AtomicValue;

public class KeyMappingFunction implements MappingFunction<AtomicValue,NodeInfo> {
	public XPathContext keyContext;
	public TreeInfo     document;
	public KeyManager   keyManager;
	public KeyDefinitionSet keySet;

	public KeyMappingFunction(XPathContext keyContext, TreeInfo document, KeyManager keyManager, KeyDefinitionSet keySet	) {
		this.keyContext = keyContext;
		this.document = document;
		this.keyManager = keyManager;
		this.keySet = keySet;
	}

    public SequenceIterator map(AtomicValue item) throws XPathException {
		return keyManager.selectByKey( keySet, document,item,keyContext );
	}
}
