// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.instruct;

import com.welromex.ee.bytecode.ComputedElementCompiler;
import com.welromex.ee.bytecode.ExpressionCompiler;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.parser.Loc;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.NamespaceResolver;

/**
 * Stand-in for an element constructor whose name is computed, in XSLT (xsl:element) or XQuery;
 * the stand-in compiles it and does not interpret it.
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
