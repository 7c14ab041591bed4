// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.pattern;

import java.util.Optional;

import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.Type;
import net.sf.saxon.type.Untyped;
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
   * @return The type of the content of the nodes matched: untyped unless a test says otherwise.
   */
  public SchemaType getContentType() {
    return getPrimitiveType() == Type.ATTRIBUTE ? BuiltInAtomicType.UNTYPED_ATOMIC : Untyped.getInstance();
  }

  /**
   * @return <code>true</code> if a nil element matches: none does unless a test says otherwise.
   */
  public boolean isNillable() {
    return false;
  }

  /**
   * @return The one name the nodes matched have, or <code>null</code>.
   */
  public StructuredQName getMatchingNodeName() {
    return null;
  }

  /**
   * @return The fingerprints of the names matched, or none for any name.
   */
  public Optional<IntSet> getRequiredNodeNames() {
    return Optional.empty();
  }
}
