// Stand-in for the XML editor (host) API, written for this project; not the editor itself.
package ro.sync.basic.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Stand-in for the editor's URL helpers.
 */
public class URLUtil {

  /**
   * @param url A URL.
   * @return The canonical file of a file URL, or <code>null</code> for any other URL.
   */
  public static File getCanonicalFileFromFileUrl(URL url) {
    if (!"file".equals(url.getProtocol())) {
      return null;
    }
    try {
      return new File(url.toURI()).getCanonicalFile();
    } catch (URISyntaxException | IOException | IllegalArgumentException e) {
      return null;
    }
  }

  /**
   * @param url A URL as text.
   * @return The URL, or <code>null</code> when the text is none.
   */
  public static URL convertToURL(String url) {
    try {
      return url == null ? null : new URL(url);
    } catch (MalformedURLException e) {
      return null;
    }
  }
}
