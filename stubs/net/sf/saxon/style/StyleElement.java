// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.style;

import java.util.Map;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.PackageData;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's element of a stylesheet, as the host's XSLT compiler prepares,
 * validates and compiles it. The stand-in holds no children.
 */
public abstract class StyleElement {

  private StaticContext staticContext;
  private Map<String, String> attributes;

  /**
   * Sets the element up, as the XSLT compiler does when it builds the stylesheet tree.
   *
   * @param staticContext The static context of the element.
   * @param attributes    Its attributes, by local name.
   */
  public void initialise(StaticContext staticContext, Map<String, String> attributes) {
    this.staticContext = staticContext;
    this.attributes = attributes;
  }

  /**
   * @return <code>true</code> for an instruction.
   */
  public boolean isInstruction() {
    return false;
  }

  /**
   * @return <code>true</code> if the element may hold a sequence constructor.
   */
  public boolean mayContainSequenceConstructor() {
    return false;
  }

  /**
   * Reads the attributes.
   *
   * @throws XPathException A static error.
   */
  public abstract void prepareAttributes() throws XPathException;

  /**
   * @param decl The declaration the element is in.
   * @throws XPathException A static error.
   */
  public void validate(ComponentDeclaration decl) throws XPathException {
  }

  /**
   * @param exec The compilation.
   * @param decl The declaration the element is in.
   * @return The compiled element.
   * @throws XPathException A static error.
   */
  public abstract Expression compile(Compilation exec, ComponentDeclaration decl) throws XPathException;

  /**
   * @param name The local name of an attribute.
   * @return Its value, or <code>null</code> if absent.
   */
  public String getAttributeValue(String name) {
    return attributes.get(name);
  }

  /**
   * @param expression     The text of an XPath expression, or <code>null</code>.
   * @param attributeIndex The index of the attribute it is in.
   * @return The expression, parsed in the element's static context; <code>null</code> for no text.
   * @throws XPathException A static error, such as a syntax error.
   */
  public Expression makeExpression(String expression, int attributeIndex) throws XPathException {
    if (expression == null) {
      return null;
    }
    return getConfiguration().newExpressionParser("XP", false, staticContext.getXPathVersion())
        .parse(expression, 0, 0, staticContext);
  }

  /**
   * @param attribute The local name of a required attribute.
   * @throws XPathException XTSE0010, always.
   */
  public void reportAbsence(String attribute) throws XPathException {
    throw new XPathException("Element must have an @" + attribute + " attribute", "XTSE0010");
  }

  /**
   * @param name       The name of the attribute the expression is in.
   * @param expression The expression.
   * @return The expression: its static type is checked by the host's XSLT compiler.
   */
  public Expression typeCheck(String name, Expression expression) {
    return expression;
  }

  /**
   * @param exec                The compilation.
   * @param decl                The declaration the element is in.
   * @param includeParams       <code>true</code> to compile xsl:param children too.
   * @return The compiled children: <code>null</code>, as the stand-in holds none.
   */
  public Expression compileSequenceConstructor(Compilation exec, ComponentDeclaration decl, boolean includeParams) {
    return null;
  }

  /**
   * @return The configuration.
   */
  public Configuration getConfiguration() {
    return staticContext.getConfiguration();
  }

  /**
   * @return The package the element is in.
   */
  public PackageData getPackageData() {
    return staticContext.getPackageData();
  }

  /**
   * @return The static context.
   */
  public StaticContext getStaticContext() {
    return staticContext;
  }
}
