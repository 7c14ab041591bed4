// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.lib;

import java.io.InputStream;

import net.sf.saxon.Configuration;

import org.xml.sax.InputSource;

/**
 * Stand-in for the engine's resolver of the well-known documents it ships: they are read from the class path.
 */
public final class StandardEntityResolver {

  private StandardEntityResolver() {
  }

  /**
   * @param resource The path of a document on the class path.
   * @param config   The configuration.
   * @return The document, with its class path URL as system ID, or <code>null</code> if it is not there.
   */
  public static InputSource fetch(String resource, Configuration config) {
    InputStream stream = StandardEntityResolver.class.getClassLoader().getResourceAsStream(resource);
    if (stream == null) {
      return null;
    }
    InputSource source = new InputSource(stream);
    source.setSystemId(StandardEntityResolver.class.getClassLoader().getResource(resource).toString());
    return source;
  }
}
