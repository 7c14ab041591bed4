// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import com.welromex.ee.bytecode.ExpressionCompiler;
import com.welromex.ee.bytecode.TryCatchExpressionCompiler;
import com.welromex.ee.stream.adjunct.StreamingAdjunct;
import com.welromex.ee.stream.adjunct.TryCatchAdjunct;

import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.expr.parser.ExpressionTool;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.pattern.QNameTest;
import net.sf.saxon.trans.UncheckedXPathException;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for try/catch: a try expression and catch clauses, each with the error codes it
 * catches.
 */
public class TryCatch extends Expression {

  private final Expression tryExpr;
  private final List<CatchClause> catchClauses = new ArrayList<>();

  public TryCatch(Expression tryExpr) {
    this.tryExpr = tryExpr;
  }

  public Expression getTryExpr() {
    return tryExpr;
  }

  public void addCatchExpression(QNameTest nameTest, Expression catchExpr) {
    CatchClause clause = new CatchClause();
    clause.nameTest = nameTest;
    clause.catchOp = new Operand(this, catchExpr);
    catchClauses.add(clause);
  }

  public List<CatchClause> getCatchClauses() {
    return catchClauses;
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    TryCatch copy = new TryCatch(tryExpr.copy(rebindings));
    for (CatchClause clause : catchClauses) {
      copy.addCatchExpression(clause.nameTest, clause.catchOp.getChildExpression().copy(rebindings));
    }
    return copy;
  }

  /**
   * Evaluates the try expression eagerly; on an error, the first clause that catches its code, in
   * a new context that holds the error; else the error again.
   */
  @Override
  public SequenceIterator<? extends Item> iterate(XPathContext context) throws XPathException {
    XPathException error;
    try {
      return ExpressionTool.eagerEvaluate(tryExpr, context.newMinorContext()).iterate();
    } catch (XPathException e) {
      error = e;
    } catch (UncheckedXPathException e) {
      error = e.getXPathException();
    }
    for (CatchClause clause : catchClauses) {
      if (clause.nameTest.matches(error.getErrorCodeQName())) {
        XPathContextMajor catchContext = context.newContext();
        catchContext.setCurrentException(error);
        return clause.catchOp.getChildExpression().iterate(catchContext);
      }
    }
    throw error;
  }

  @Override
  public ExpressionCompiler getExpressionCompiler() {
    return new TryCatchExpressionCompiler();
  }

  public static class CatchClause {
    public QNameTest nameTest;
    public Operand catchOp;
  }

  @Override
  protected StreamingAdjunct getStreamingAdjunct() {
    return new TryCatchAdjunct();
  }
}
