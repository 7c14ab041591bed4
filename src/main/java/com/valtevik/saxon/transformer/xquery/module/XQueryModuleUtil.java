package com.valtevik.saxon.transformer.xquery.module;

public final class XQueryModuleUtil {
  
  private XQueryModuleUtil() {
    throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
  }

  /**
   * Check if the given content is an XQuery Module.
   * 
   * @param content The content to check, may be <code>null</code>.
   * @return <code>true</code> if the content has a module declaration that is not part of an import.
   */
  public static boolean detectXQueryModule(String content) {
    if (content == null ) {
      return false;
    }
    boolean isXQueryModule = false;
    final String importToken = "import";
    int importTokenSize = importToken.length();
    final String moduleDeclaration = "module namespace";
    int moduleDeclarationSize = moduleDeclaration.length();
    int contentLength = content.length();
    // Stops at the first declaration not preceded by "import", or when no further match exists.
    for (int indexToStart = 0; indexToStart < contentLength; ) {
      int index = content.indexOf(moduleDeclaration, indexToStart);
      if (index == -1) {
        isXQueryModule = false;
        break;
      } else {
        // Checks the six characters ending one before the match. In "import module namespace a =
        // ...", the match is at 7 and substring(0, 6) is "import", so the search resumes after it.
        // With two separator characters the import is not recognized.
        if (index >= importTokenSize + 1
            && importToken.equals(content.substring(index - importTokenSize - 1, index - 1))) {
          indexToStart = index + moduleDeclarationSize;
        } else {
          isXQueryModule = true;
          break;
        }
      }
    }
    return isXQueryModule;
  }

}
