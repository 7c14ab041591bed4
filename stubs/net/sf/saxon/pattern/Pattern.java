// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.pattern;

import net.sf.saxon.expr.PackageData;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.XPathParser;
import net.sf.saxon.om.Item;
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
}
