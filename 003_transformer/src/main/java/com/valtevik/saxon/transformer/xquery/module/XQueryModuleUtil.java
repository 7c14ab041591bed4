package com.valtevik.saxon.transformer.xquery.module;

/**
 * Utility class for XQuery modules.
 *
 */
public final class XQueryModuleUtil {

  /**
   * There is no point into instantiating this class.
   */
  private XQueryModuleUtil() {
    throw new UnsupportedOperationException(
        "Instantiation of this utility class is not allowed!");
  }

  /**
   * Detects is the content is an XQuery module.
   * According to XQuery grammar definition of <i>LibraryModule</i>, it starts with
   * <i>ModuleDecl</i>.
   * Occurrences of "module namespace" that are part of an
   * <i>Import Module Decl</i> statement are skipped. This method returns <code>true</code> only
   * if at least one of the module declarations is not clearly a module import declaration.
   * 
   * @param content the content
   * @return <code>true</code> if the content is clearly an XQuery module,
   * <code>false</code> otherwise
   */
  public static boolean detectXQueryModule(String content) {
    // Null content is never treated as a module.
    if (content == null) {
      return false;
    }
    boolean isXQueryModule = false;
    String moduleDeclaration = "module namespace";
    int contentLength = content.length();
    int index;
    int indexToStart = 0;
    do {
      index = content.indexOf(moduleDeclaration, indexToStart);
      if (index == -1) {
        // There are no more module declarations
        isXQueryModule = false;
        break;
      }
      // In "import module namespace", "import" sits at index-7 to index-1, with one separator
      // character before "module". For example, when index is 7, substring(0, 6) is "import". An
      // occurrence before index 7 has no room for that prefix, so it counts as a module
      // declaration.
      if (index < 7 || !"import".equals(content.substring(index - 7, index - 1))) {
        // This is not an import module declaration, so it must be
        // a module declaration starting a module
        isXQueryModule = true;
        break;
      }
      // The search resumes after this import, so each occurrence is checked only once.
      indexToStart = index + moduleDeclaration.length();
    } while (indexToStart < contentLength);
    
    return isXQueryModule;
  }
}
