// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.sort;

import java.util.Arrays;
import java.util.Iterator;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.parser.RebindingMap;

/**
 * The sort keys of a sort, most significant first.
 */
public class SortKeyDefinitionList extends Expression implements Iterable<SortKeyDefinition> {

  private final SortKeyDefinition[] sortKeys;

  public SortKeyDefinitionList(SortKeyDefinition... sortKeys) {
    this.sortKeys = sortKeys;
  }

  @Override
  public Iterator<SortKeyDefinition> iterator() {
    return Arrays.asList(sortKeys).iterator();
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    SortKeyDefinition[] copies = new SortKeyDefinition[sortKeys.length];
    for (int i = 0; i < copies.length; i++) {
      copies[i] = (SortKeyDefinition) sortKeys[i].copy(rebindings);
    }
    return new SortKeyDefinitionList(copies);
  }
}
