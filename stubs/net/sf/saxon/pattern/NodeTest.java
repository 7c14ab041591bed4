// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.pattern;

import java.util.Optional;

import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.z.IntSet;

/**
 * Stand-in for the engine's test of a node: its kind, its names and the type of its content.
 */
public abstract class NodeTest implements ItemType {

  /**
   * @return The kind of node matched, as in {@link net.sf.saxon.type.Type}.
   */
  public abstract int getPrimitiveType();

  /**
   * @return The type of the content of the nodes matched.
   */
  public abstract SchemaType getContentType();

  /**
   * @return <code>true</code> if a nil element matches.
   */
  public abstract boolean isNillable();

  /**
   * @return The fingerprints of the names matched, or none for any name.
   */
  public Optional<IntSet> getRequiredNodeNames() {
    return Optional.empty();
  }
}
