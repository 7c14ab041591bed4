// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.saxon.expr.instruct.ComponentCode;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.Visibility;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's component of a package (template, function, variable, …).
 */
public abstract class Component {

  private final ComponentCode code;
  private final Visibility visibility;
  private final List<Component> componentBindings = new ArrayList<>();

  protected Component(ComponentCode code, Visibility visibility) {
    this.code = code;
    this.visibility = visibility;
  }

  public ComponentCode getCode() {
    return code;
  }

  public Visibility getVisibility() {
    return visibility;
  }

  /**
   * @return The components that this one's references are bound to, by binding slot.
   */
  public List<Component> getComponentBindings() {
    return componentBindings;
  }

  /**
   * @param presenter      Where the package is written.
   * @param componentIdMap The ids of the components written so far.
   * @throws XPathException If writing fails.
   */
  public abstract void export(ExpressionPresenter presenter, Map<Component, Integer> componentIdMap) throws XPathException;
}
