// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.style;

import net.sf.saxon.functions.FunctionLibrary;

/**
 * Stand-in for the engine's library of the functions a stylesheet declares; the stand-in's
 * compiler declares none.
 */
public class StylesheetFunctionLibrary implements FunctionLibrary {

  @Override
  public FunctionLibrary copy() {
    return new StylesheetFunctionLibrary();
  }
}
