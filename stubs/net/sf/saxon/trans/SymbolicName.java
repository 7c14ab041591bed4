// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.trans;

import net.sf.saxon.om.StructuredQName;

/**
 * Stand-in for the engine's name of a component: its kind and its name.
 */
public class SymbolicName {

  private final int kind;
  private final StructuredQName name;

  /**
   * @param kind The kind of component, as the engine numbers the XSLT element that declares it.
   * @param name The name.
   */
  public SymbolicName(int kind, StructuredQName name) {
    this.kind = kind;
    this.name = name;
  }

  /**
   * @return The name.
   */
  public StructuredQName getComponentName() {
    return name;
  }

  /**
   * Stand-in for the engine's name of a function: its name and arity.
   */
  public static class F extends SymbolicName {

    private final int arity;

    /**
     * @param name  The name of the function.
     * @param arity The number of its arguments.
     */
    public F(StructuredQName name, int arity) {
      super(158, name);
      this.arity = arity;
    }

    /**
     * @return The number of its arguments.
     */
    public int getArity() {
      return arity;
    }

    @Override
    public boolean equals(Object obj) {
      return obj instanceof F && ((F) obj).arity == arity && super.equals(obj);
    }

    @Override
    public int hashCode() {
      return super.hashCode() ^ arity;
    }
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof SymbolicName && ((SymbolicName) obj).kind == kind && ((SymbolicName) obj).name.equals(name);
  }

  @Override
  public int hashCode() {
    return name.hashCode() ^ kind;
  }
}
