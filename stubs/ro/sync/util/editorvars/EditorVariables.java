// Stand-in for the XML editor (host) API, written for this project; not the editor itself.
package ro.sync.util.editorvars;

import java.net.URI;

/**
 * Stand-in for the editor's expansion of editor variables in paths: ${cfdu} is the URL of the
 * current file's folder; a relative result is made absolute against the current file.
 */
public class EditorVariables {

  /**
   * @param text           A path or URL, possibly with editor variables.
   * @param currentFileURL The URL of the current file.
   * @return The expanded text.
   */
  public static String expandEditorVariables(String text, String currentFileURL) {
    if (text == null || currentFileURL == null) {
      return text;
    }
    URI current = URI.create(currentFileURL);
    String folder = current.resolve(".").toString();
    String expanded = text.replace("${cfdu}", folder.substring(0, folder.length() - 1));
    try {
      return current.resolve(expanded).toString();
    } catch (IllegalArgumentException e) {
      return expanded;
    }
  }
}
