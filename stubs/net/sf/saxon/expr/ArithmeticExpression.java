// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.value.DecimalValue;
import net.sf.saxon.value.DoubleValue;
import net.sf.saxon.value.EmptySequence;
import net.sf.saxon.value.IntegerValue;
import net.sf.saxon.value.NumericValue;

/**
 * Stand-in for the engine's arithmetic on numbers: +, -, * and div; integers stay integers but for
 * div, decimals decimals, and a double makes the result a double.
 */
public class ArithmeticExpression extends Expression {

  private final Operand lhs;
  private final String operator;
  private final Operand rhs;

  /**
   * @param lhs      The first operand.
   * @param operator The operator: +, -, * or div.
   * @param rhs      The second operand.
   */
  public ArithmeticExpression(Expression lhs, String operator, Expression rhs) {
    this.lhs = new Operand(this, lhs);
    // Unlike the engine's class, which takes the operator as a token number and also has idiv and
    // mod, this stub keeps the operator as a string and tells only +, -, * and div apart.
    this.operator = operator;
    this.rhs = new Operand(this, rhs);
  }

  @Override
  public Iterable<Operand> operands() {
    return List.of(lhs, rhs);
  }

  @Override
  public ItemType getItemType() {
    ItemType t1 = lhs.getChildExpression().getItemType();
    ItemType t2 = rhs.getChildExpression().getItemType();
    if (t1 == BuiltInAtomicType.INTEGER && t2 == BuiltInAtomicType.INTEGER && !operator.equals("div")) {
      return BuiltInAtomicType.INTEGER;
    }
    return t1 == BuiltInAtomicType.DOUBLE || t2 == BuiltInAtomicType.DOUBLE ? BuiltInAtomicType.DOUBLE
        : BuiltInAtomicType.ANY_ATOMIC;
  }

  @Override
  public int computeCardinality() {
    return StaticProperty.ALLOWS_ZERO_OR_ONE;
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new ArithmeticExpression(lhs.getChildExpression().copy(rebindings), operator,
        rhs.getChildExpression().copy(rebindings));
  }

  @Override
  public void export(ExpressionPresenter out) throws XPathException {
    out.startElement("arith");
    out.emitAttribute("op", operator);
    lhs.getChildExpression().export(out);
    rhs.getChildExpression().export(out);
    out.endElement();
  }

  private static NumericValue operand(Expression expression, XPathContext context) throws XPathException {
    SequenceIterator<? extends Item> items = expression.iterate(context);
    Item item = items.next();
    if (item == null) {
      return null;
    }
    // In the engine an untyped atomic operand is cast to xs:double, as XPath requires; this stub
    // raises XPTY0004 for any operand that is not already a number.
    if (!(item instanceof NumericValue) || items.next() != null) {
      throw new XPathException("An operand of arithmetic is not a single number", "XPTY0004");
    }
    return (NumericValue) item;
  }

  @Override
  public SequenceIterator<? extends Item> iterate(XPathContext context) throws XPathException {
    NumericValue a = operand(lhs.getChildExpression(), context);
    NumericValue b = operand(rhs.getChildExpression(), context);
    if (a == null || b == null) {
      return EmptySequence.getInstance().iterate();
    }
    if (a instanceof DoubleValue || b instanceof DoubleValue) {
      double x = a.getDoubleValue();
      double y = b.getDoubleValue();
      return new DoubleValue(operator.equals("+") ? x + y : operator.equals("-") ? x - y
          : operator.equals("*") ? x * y : x / y).iterate();
    }
    BigDecimal x = (BigDecimal) ((DecimalValue) a).getSchemaComparable();
    BigDecimal y = (BigDecimal) ((DecimalValue) b).getSchemaComparable();
    if (operator.equals("div")) {
      if (y.signum() == 0) {
        throw new XPathException("Decimal divide by zero", "FOAR0001");
      }
      return new DecimalValue(x.divide(y, MathContext.DECIMAL128)).iterate();
    }
    BigDecimal result = operator.equals("+") ? x.add(y) : operator.equals("-") ? x.subtract(y) : x.multiply(y);
    return (a instanceof IntegerValue && b instanceof IntegerValue
        ? new IntegerValue(result.toBigIntegerExact()) : new DecimalValue(result)).iterate();
  }
}
