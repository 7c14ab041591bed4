// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

import java.util.List;

import net.sf.saxon.lib.NamespaceConstant;

/**
 * Stand-in for the engine's well-known names.
 */
public final class StandardNames {

  /** The variables in scope in a catch clause: err:code, err:description and the others. */
  public static final List<StructuredQName> errorVariables = List.of(
      new StructuredQName("err", NamespaceConstant.ERR, "code"),
      new StructuredQName("err", NamespaceConstant.ERR, "description"),
      new StructuredQName("err", NamespaceConstant.ERR, "value"),
      new StructuredQName("err", NamespaceConstant.ERR, "module"),
      new StructuredQName("err", NamespaceConstant.ERR, "line-number"),
      new StructuredQName("err", NamespaceConstant.ERR, "column-number"),
      new StructuredQName("err", NamespaceConstant.ERR, "additional"));

  private StandardNames() {
  }
}
