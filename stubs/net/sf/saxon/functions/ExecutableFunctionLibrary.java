// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.functions;

/**
 * Stand-in for the engine's library of the functions of a compiled executable; the stand-in's
 * executables hold none.
 */
public class ExecutableFunctionLibrary implements FunctionLibrary {

  @Override
  public FunctionLibrary copy() {
    return new ExecutableFunctionLibrary();
  }
}
