package com.valtevik.saxon.transformer.xquery.transformer;

import ro.sync.exml.editor.xmleditor.transform.advanced.SaxonHEAdvancedOptions;

/**
 * Factory for different kinds of XQuery transformer configurators.
 */
final class XQueryTransformerConfiguratorFactory {

	/**
	 * Should not be instantiated.
	 */
	private XQueryTransformerConfiguratorFactory() {
		throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
	}

	/**
	 * Creates an XQuery transformer configurator based on transformation options.
	 *
	 * @param options The transformation options used for configuration.
	 * @param systemID The system ID of the XQuery document being transformed.
	 * @param validationOnly Flag specifying whether the XQuery is only for validation.
	 * @return The XQuery transformer configurator.
	 */
	static IXQueryTransformerConfigurator createConfigurator(
			SaxonHEAdvancedOptions options,
			String systemID,
			boolean validationOnly) {
		// Without advanced options the configurator is driven by Oxygen options; with them, by the
		// Saxon options. systemID and validationOnly are passed through in both cases.
		return options == null
				? new OxygenOptionsBasedXQueryTransformerConfigurator(systemID, validationOnly)
				: new SaxonOptionsBasedXQueryTransformerConfigurator(options, systemID, validationOnly);
	}

}
