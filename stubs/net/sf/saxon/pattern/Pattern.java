// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.pattern;

import net.sf.saxon.expr.PackageData;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.XPathParser;
import net.sf.saxon.expr.XPathContextMinor;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.tree.iter.ManualIterator;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's XSLT pattern: a test that an item matches.
 */
public abstract class Pattern extends net.sf.saxon.expr.Expression {

  /**
   * @param pattern     The text of a pattern.
   * @param env         The static context.
   * @param packageData The package, or <code>null</code>.
   * @return The pattern.
   * @throws XPathException A static error.
   */
  public static Pattern make(String pattern, StaticContext env, PackageData packageData) throws XPathException {
    return env.getConfiguration().newExpressionParser("XP", false, env.getXPathVersion()).parsePattern(pattern, env);
  }

  /**
   * @param item    An item.
   * @param context The dynamic context.
   * @return <code>true</code> if it matches.
   * @throws XPathException A dynamic error.
   */
  public abstract boolean matches(Item item, XPathContext context) throws XPathException;

  /**
   * @param node    A node.
   * @param anchor  A node above which the pattern need not look, or <code>null</code>.
   * @param context The dynamic context.
   * @return <code>true</code> if the node matches: the stand-in's patterns look only at the node
   *         and its parent, so the anchor changes nothing.
   * @throws XPathException A dynamic error.
   */
  public boolean matchesBeneathAnchor(NodeInfo node, NodeInfo anchor, XPathContext context) throws XPathException {
    return matches(node, context);
  }

  /**
   * @param item    An item, the focus.
   * @param context The dynamic context.
   * @param condition An expression.
   * @return Its effective boolean value with the item as the only item of the focus.
   * @throws XPathException A dynamic error.
   */
  protected static boolean holds(Item item, XPathContext context, net.sf.saxon.expr.Expression condition)
      throws XPathException {
    XPathContextMinor focus = context.newMinorContext();
    ManualIterator single = new ManualIterator(item, 1);
    single.setLengthFinder(() -> 1);
    focus.setCurrentIterator(single);
    return condition.effectiveBooleanValue(focus);
  }
}
