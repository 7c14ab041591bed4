// Stand-in for the XML editor (host) API, written for this project; not the editor itself.
package ro.sync.ecss.dom.wrappers.mutable;

import javax.xml.transform.sax.SAXSource;

/**
 * Stand-in for the editor's source of a document open in its visual editing mode.
 */
public class AuthorSource extends SAXSource {
}
