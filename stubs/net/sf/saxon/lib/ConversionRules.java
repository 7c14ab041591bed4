// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.lib;

/**
 * Stand-in for the engine's rules for converting between types: the stand-in has one set.
 */
public class ConversionRules {
}
