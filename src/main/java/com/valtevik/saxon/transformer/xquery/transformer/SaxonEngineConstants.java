package com.valtevik.saxon.transformer.xquery.transformer;

/**
 * Constants of the processor engine shared by the XQuery transformers.
 */
public interface SaxonEngineConstants {
}
