// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.expr.elab.Elaborator;
import net.sf.saxon.expr.elab.PullElaborator;
import net.sf.saxon.expr.elab.PullEvaluator;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.AnyItemType;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.EmptySequence;

/**
 * Stand-in for the engine's expression of a constant value.
 */
public class Literal extends Expression {

  private final GroundedValue<?> value;

  /**
   * @param value The value.
   */
  protected Literal(GroundedValue<?> value) {
    this.value = value;
  }

  /**
   * @return A literal of the empty sequence.
   */
  public static Literal makeEmptySequence() {
    return new Literal(EmptySequence.getInstance());
  }

  /**
   * @param value A value.
   * @return A literal of it.
   */
  public static Literal makeLiteral(GroundedValue<?> value) {
    return new Literal(value);
  }

  /**
   * @param expression An expression.
   * @param value      A boolean.
   * @return <code>true</code> if the expression is a literal of that boolean.
   */
  public static boolean isConstantBoolean(Expression expression, boolean value) {
    return expression instanceof Literal && ((Literal) expression).value.getLength() == 1
        && BooleanValue.get(value).equals(((Literal) expression).value.head());
  }

  /**
   * @return The value.
   */
  public GroundedValue<?> getValue() {
    return value;
  }

  /**
   * @return The built-in type of a single atomic value, else any item.
   */
  @Override
  public ItemType getItemType() {
    Item item = value.getLength() == 1 ? value.head() : null;
    if (item instanceof AtomicValue) {
      for (BuiltInAtomicType type : new BuiltInAtomicType[] {BuiltInAtomicType.INTEGER, BuiltInAtomicType.DECIMAL,
          BuiltInAtomicType.DOUBLE, BuiltInAtomicType.BOOLEAN, BuiltInAtomicType.STRING}) {
        if (type.matches(item, null)) {
          return type;
        }
      }
      return BuiltInAtomicType.ANY_ATOMIC;
    }
    return AnyItemType.getInstance();
  }

  @Override
  public int computeCardinality() {
    int length = value.getLength();
    return length == 0 ? StaticProperty.ALLOWS_ZERO : length == 1 ? StaticProperty.EXACTLY_ONE : 49152;
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new Literal(value);
  }

  /**
   * Two literals are equal if their values have equal items in the same order.
   */
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof Literal) || ((Literal) obj).value.getLength() != value.getLength()) {
      return false;
    }
    for (int i = 0; i < value.getLength(); i++) {
      if (!value.itemAt(i).equals(((Literal) obj).value.itemAt(i))) {
        return false;
      }
    }
    return true;
  }

  @Override
  public int hashCode() {
    return value.getLength() == 1 ? value.head().hashCode() : value.getLength();
  }

  /**
   * Writes an empty element for the empty sequence, else one with the type and value of a single
   * item, else one holding an element for each item.
   */
  @Override
  public void export(ExpressionPresenter out) throws XPathException {
    if (value.getLength() == 0) {
      out.startElement("empty");
    } else if (value.getLength() == 1) {
      out.startElement("literal");
      out.emitAttribute("type", getItemType().toExportString());
      out.emitAttribute("value", value.head().getStringValue());
    } else {
      out.startElement("literal");
      for (int i = 0; i < value.getLength(); i++) {
        Literal.makeLiteral(value.itemAt(i)).export(out);
      }
    }
    out.endElement();
  }

  @Override
  public Elaborator getElaborator() {
    return new PullElaborator() {
      @Override
      public PullEvaluator elaborateForPull() {
        return context -> value.iterate();
      }
    };
  }
}
