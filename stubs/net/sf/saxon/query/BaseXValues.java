// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.query;

import net.sf.saxon.om.BaseXNode;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.UncheckedXPathException;
import net.sf.saxon.trans.XPathException;

import org.basex.query.QueryException;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.UntypedAtomicValue;

import org.basex.query.util.list.ItemList;
import org.basex.query.value.Value;
import org.basex.query.value.item.Atm;
import org.basex.query.value.item.Str;
import org.basex.query.value.node.ANode;
import org.basex.query.value.type.AtomType;
import org.basex.util.Token;

/**
 * The one place where the engine stand-in's values and BaseX's are converted into each other.
 */
final class BaseXValues {

  private BaseXValues() {
  }

  /**
   * @param value A value of the engine: nodes of BaseX trees, strings, and items that BaseX computed.
   * @return The value as BaseX holds it.
   * @throws XPathException If an item is of another kind.
   */
  static Value toBaseX(Sequence value) throws XPathException {
    ItemList items = new ItemList();
    SequenceIterator<? extends Item> iterator = value.iterate();
    for (Item item; (item = iterator.next()) != null;) {
      if (item instanceof BaseXNode) {
        items.add(((BaseXNode) item).toBaseX());
      } else if (item instanceof BaseXItem) {
        items.add(((BaseXItem) item).item);
      } else if (item instanceof StringValue) {
        String string = ((StringValue) item).getStringValue();
        items.add(item instanceof UntypedAtomicValue ? Atm.get(string) : Str.get(string));
      } else {
        throw new XPathException("The item " + item + " cannot be handed on to BaseX");
      }
    }
    return items.value();
  }

  /**
   * @param item An item of BaseX.
   * @return A node, a string, or else the item itself, as an item of the engine.
   */
  static Item fromBaseX(org.basex.query.value.item.Item item) {
    if (item instanceof ANode) {
      return new BaseXNode((ANode) item);
    }
    if (item.type == AtomType.STRING) {
      return new StringValue(Token.string(((Str) item).string()));
    }
    return new BaseXItem(item);
  }

  /**
   * An item of BaseX of a kind that the engine stand-in does not hold itself.
   */
  private static final class BaseXItem implements Item {

    private final org.basex.query.value.item.Item item;

    private BaseXItem(org.basex.query.value.item.Item item) {
      this.item = item;
    }

    @Override
    public String getStringValue() {
      try {
        return Token.string(item.string(null));
      } catch (QueryException e) {
        throw new UncheckedXPathException(new XPathException(e.getMessage(), e));
      }
    }

    @Override
    public String toString() {
      return item.toString();
    }
  }
}
