package com.welromex.ee.bytecode.map;

import net.sf.saxon.expr.ItemMappingFunction;
import net.sf.saxon.lib.ConversionRules;
import net.sf.saxon.om.Item;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.value.AtomicValue;

/**
 * An item mapping function that maps each item to an atomic value, holding
 * conversion rules and a required primitive type for use by subclasses.
 */

public abstract class AtomicSequenceMappingFunction implements
        ItemMappingFunction<Item,AtomicValue> {
	/**
	 * Both fields are public and stay null until they are set, either directly or through the
	 * setters below.
	 */
	public ConversionRules rules;
	public BuiltInAtomicType requiredPrimitiveType;
	
	/**
	 * @return the rules
	 */
	public ConversionRules getRules() {
		return rules;
	}

	/**
	 * @return the requiredPrimitiveType
	 */
	public BuiltInAtomicType getRequiredPrimitiveType() {
		return requiredPrimitiveType;
	}
	
	/**
	 * @param rules the rules to set
	 */
	public void setRules(ConversionRules rules) {
		this.rules = rules;
	}

	/**
	 * @param requiredPrimitiveType
	 *            the requiredPrimitiveType to set
	 */
	public void setRequiredPrimitiveType(
			BuiltInAtomicType requiredPrimitiveType) {
		this.requiredPrimitiveType = requiredPrimitiveType;
	}

	/**
	 * Subclasses produce the atomic value for one source item, using rules and
	 * requiredPrimitiveType as needed.
	 */
	public abstract AtomicValue mapItem(Item sourceItem) throws XPathException;
}
