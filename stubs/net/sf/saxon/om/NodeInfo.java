// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

import org.basex.query.value.node.ANode;

/**
 * Stand-in for the engine's node.
 */
public interface NodeInfo extends Item {

  @Override
  ANode toBaseX();
}
