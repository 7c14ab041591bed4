package com.welromex.ee.config;

import com.welromex.config.EnterpriseConfiguration;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.Configuration;
import net.sf.saxon.lib.Feature;
import net.sf.saxon.lib.SchemaURIResolver;
import net.sf.saxon.lib.StandardEntityResolver;
import net.sf.saxon.trans.XPathException;

import org.xml.sax.InputSource;

/**
 * A SchemaURIResolver that supplies the XLink namespace schema document by default.
 */
public class StandardSchemaResolver implements SchemaURIResolver {

    private EnterpriseConfiguration config;
    private static final StreamSource[] EMPTY_SOURCE_ARRAY = new StreamSource[0];

    public StandardSchemaResolver() {
    }

    public StandardSchemaResolver(EnterpriseConfiguration config) {
        this.config = config;
    }

    /**
     * Set the configuration
     * @param config the configuration
     */

    public void setConfiguration(Configuration config) {
        // A configuration that is not an EnterpriseConfiguration fails here with a
        // ClassCastException.
        this.config = (EnterpriseConfiguration)config;
    }

    /**
     * Get the Configuration used by this URI resolver
     * @return the configuration
     */

    public Configuration getConfiguration() {
        return config;
    }

    /**
     * Resolve a schema URI.
     *
     * @param targetNamespace The targetNamespace of the required schema document
     * @param baseURI         The base URI of the schema document that caused this reference (and which
     *                        therefore caused the schema to be loaded)
     * @param locations       The schemaLocation attributes specified for this targetNamespace, that is,
     *                        the URIs where the schema might be found.
     * @return an array of sources representing schema documents that can be
     *         combined to form a schema for the required targetNamespace
     */

    public Source[] resolve(
            String targetNamespace, String baseURI, String[] locations) throws XPathException {
        // Fails fast when no configuration was given to the constructor or to setConfiguration.
        if (config == null) {
            throw new NullPointerException("No configuration supplied to schema URI resolver");
        }
        // If a schema for this namespace is already loaded and multiple imports are not enabled,
        // an empty array means nothing further is loaded for it.
        if (config.isSchemaAvailable(targetNamespace) && !config.getConfigurationProperty(Feature.MULTIPLE_SCHEMA_IMPORTS)) {
            return EMPTY_SOURCE_ARRAY;
        }
        // These two namespaces are served from resources through StandardEntityResolver, and the
        // supplied locations are ignored.
        if ("http://www.w3.org/1999/xlink".equals(targetNamespace)) {
            InputSource is = StandardEntityResolver.fetch("w3c/xlink/xlink.xsd", config);
            return new Source[]{new SAXSource(is)};
        } else if ("http://www.w3.org/2005/xpath-functions".equals(targetNamespace)) {
            InputSource is = StandardEntityResolver.fetch("xpath-functions.xsd", config);
            return new Source[]{new SAXSource(is)};
        } else {
            try {
                URIResolver uriResolver = config.getURIResolver();
                Source[] sources = new Source[locations.length];
                for (int i = 0; i < locations.length; i++) {
                    // The configured URIResolver is tried first. If there is none, or it returns
                    // null, the system resolver is used. The result has one entry per location, in
                    // the same order, so empty locations give an empty array.
                    if (uriResolver != null) {
                        sources[i] = uriResolver.resolve(locations[i], baseURI);
                    }
                    if (sources[i] == null) {
                        sources[i] = config.getSystemURIResolver().resolve(locations[i], baseURI);
                    }
                }
                return sources;
            } catch (TransformerException e) {
                throw XPathException.makeXPathException(e);
            }
        }
    }

}
