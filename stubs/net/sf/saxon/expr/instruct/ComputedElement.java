// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.instruct;

import com.welromex.ee.bytecode.ComputedElementCompiler;
import com.welromex.ee.bytecode.ExpressionCompiler;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.Loc;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.FingerprintedQName;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NameChecker;
import net.sf.saxon.om.NamespaceResolver;
import net.sf.saxon.om.NamespaceUri;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.om.QNameException;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.QNameValue;
import net.sf.saxon.value.Whitespace;

/**
 * Stand-in for an element constructor whose name is computed, in XSLT (xsl:element) or XQuery.
 */
public class ComputedElement extends ElementCreator {

  private final Expression nameExp;
  private final Expression namespaceExp;
  private final NamespaceResolver namespaceResolver;
  private final boolean xslt;
  private final boolean allowNameAsQName;

  /**
   * @param nameExp           The name.
   * @param namespaceExp      The namespace, or <code>null</code> if the name's prefix gives it.
   * @param content           The content.
   * @param namespaceResolver The in-scope namespaces.
   * @param xslt              Whether this is XSLT.
   * @param allowNameAsQName  Whether the name may be a QName value.
   */
  public ComputedElement(Expression nameExp, Expression namespaceExp, Expression content,
      NamespaceResolver namespaceResolver, boolean xslt, boolean allowNameAsQName) {
    super(content);
    this.nameExp = nameExp;
    this.namespaceExp = namespaceExp;
    this.namespaceResolver = namespaceResolver;
    this.xslt = xslt;
    this.allowNameAsQName = allowNameAsQName;
    setLocation(Loc.NONE);
  }

  public Expression getNameExp() {
    return nameExp;
  }

  public Expression getNamespaceExp() {
    return namespaceExp;
  }

  public NamespaceResolver getNamespaceResolver() {
    return namespaceResolver;
  }

  public boolean isXSLT() {
    return xslt;
  }

  public boolean isAllowNameAsQName() {
    return allowNameAsQName;
  }

  public String getSystemId() {
    return getLocation().getSystemId();
  }

  /**
   * @return The name: a lexical QName whose prefix the namespace or the in-scope namespaces
   *         resolve, or a QName value where one is allowed.
   */
  @Override
  protected NodeName getElementName(XPathContext context) throws XPathException {
    Item name = nameExp.evaluateItem(context);
    if (name == null) {
      throw new XPathException("Invalid element name (empty sequence)", xslt ? "XTDE0820" : "XPTY0004", getLocation());
    }
    if (name instanceof QNameValue && allowNameAsQName) {
      QNameValue qname = (QNameValue) name;
      return new FingerprintedQName(qname.getPrefix(), qname.getNamespaceURI(), qname.getLocalName());
    }
    String lexical = Whitespace.trimWhitespace(name.getStringValue()).toString();
    String[] parts;
    try {
      parts = NameChecker.getQNameParts(lexical);
    } catch (QNameException e) {
      throw new XPathException("Invalid element name: <" + lexical + ">", xslt ? "XTDE0820" : "XQDY0074", getLocation());
    }
    if (namespaceExp != null) {
      return new FingerprintedQName(parts[0], namespaceExp.evaluateAsString(context).toString(), parts[1]);
    }
    NamespaceUri uri = namespaceResolver.getURIForPrefix(parts[0], true);
    if (uri == null) {
      throw new XPathException("Undeclared prefix in element name: " + parts[0], xslt ? "XTDE0830" : "XQDY0074", getLocation());
    }
    return new FingerprintedQName(parts[0], uri, parts[1]);
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new ComputedElement(nameExp.copy(rebindings), namespaceExp == null ? null : namespaceExp.copy(rebindings),
        getContentExpression().copy(rebindings), namespaceResolver, xslt, allowNameAsQName);
  }

  @Override
  public ExpressionCompiler getExpressionCompiler() {
    return new ComputedElementCompiler();
  }
}
