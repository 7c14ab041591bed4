// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.expr.sort.AtomicComparer;
import net.sf.saxon.expr.sort.CodepointCollatingComparer;
import net.sf.saxon.expr.parser.Token;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.NumericValue;

/**
 * Stand-in for the engine's general comparison, such as @class = 'a': true if some value of one
 * side compares so with some value of the other, as numbers if either is a number, else as strings.
 * Made with the operator of a comparison of single values (eq, 50), it compares in the same way.
 */
public class GeneralComparison extends BinaryExpression implements ComparisonExpression {

  private static final int[] GENERAL = {Token.EQUALS, Token.NE, Token.GT, Token.LT, Token.GE, Token.LE};
  private static final int[] SINGLETON = {Token.FEQ, Token.FNE, Token.FGT, Token.FLT, Token.FGE, Token.FLE};

  /**
   * @param lhs      The first operand.
   * @param operator The operator, a general comparison.
   * @param rhs      The second operand.
   */
  public GeneralComparison(Expression lhs, int operator, Expression rhs) {
    super(lhs, operator, rhs);
  }

  private AtomicComparer comparer = CodepointCollatingComparer.getInstance();

  /**
   * @return How the values are compared: strings by code points unless set.
   */
  @Override
  public AtomicComparer getAtomicComparer() {
    return comparer;
  }

  /**
   * @param comparer How the values are compared.
   */
  public void setAtomicComparer(AtomicComparer comparer) {
    this.comparer = comparer;
  }

  /**
   * @return 0 if each side holds a single value, 1 if only the left one does (the values are on
   *         the left), 2 if the left side may hold several.
   */
  public int getComparisonCardinality() {
    boolean leftMany = (getLhsExpression().getCardinality() & StaticProperty.ALLOWS_MANY) != 0;
    boolean rightMany = (getRhsExpression().getCardinality() & StaticProperty.ALLOWS_MANY) != 0;
    return leftMany ? 2 : rightMany ? 1 : 0;
  }

  /**
   * @return The operator that compares two single values in the same way (= gives eq).
   */
  public int getSingletonOperator() {
    for (int i = 0; i < GENERAL.length; i++) {
      if (GENERAL[i] == getOperator()) {
        return SINGLETON[i];
      }
    }
    return getOperator();
  }

  @Override
  public ItemType getItemType() {
    return BuiltInAtomicType.BOOLEAN;
  }

  @Override
  public int computeCardinality() {
    return StaticProperty.EXACTLY_ONE;
  }

  @Override
  public String getExpressionName() {
    return "gc";
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new GeneralComparison(getLhsExpression().copy(rebindings), getOperator(), getRhsExpression().copy(rebindings));
  }

  private static List<Item> atomize(Expression expression, XPathContext context) throws XPathException {
    List<Item> values = new ArrayList<>();
    SequenceIterator<? extends Item> items = expression.iterate(context);
    for (Item item; (item = items.next()) != null;) {
      values.add(item);
    }
    return values;
  }

  private boolean compare(Item a, Item b) {
    int c;
    if (a instanceof NumericValue || b instanceof NumericValue) {
      double x = a instanceof NumericValue ? ((NumericValue) a).getDoubleValue() : parse(a);
      double y = b instanceof NumericValue ? ((NumericValue) b).getDoubleValue() : parse(b);
      if (Double.isNaN(x) || Double.isNaN(y)) {
        return getSingletonOperator() == Token.FNE;
      }
      c = Double.compare(x, y);
    } else {
      c = a.getStringValue().compareTo(b.getStringValue());
    }
    int op = getSingletonOperator();
    return op == Token.FEQ ? c == 0 : op == Token.FNE ? c != 0 : op == Token.FGT ? c > 0 : op == Token.FLT ? c < 0
        : op == Token.FGE ? c >= 0 : c <= 0;
  }

  private static double parse(Item item) {
    try {
      return Double.parseDouble(item.getStringValue().trim());
    } catch (NumberFormatException e) {
      return Double.NaN;
    }
  }

  @Override
  public SequenceIterator<? extends Item> iterate(XPathContext context) throws XPathException {
    List<Item> left = atomize(getLhsExpression(), context);
    List<Item> right = atomize(getRhsExpression(), context);
    for (Item a : left) {
      for (Item b : right) {
        if (compare(a, b)) {
          return BooleanValue.TRUE.iterate();
        }
      }
    }
    return BooleanValue.FALSE.iterate();
  }
}
