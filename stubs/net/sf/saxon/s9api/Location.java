// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.s9api;

import javax.xml.transform.SourceLocator;

/**
 * Stand-in for the engine's location of an error or construct.
 */
public interface Location extends SourceLocator {
}
