// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import java.util.Set;

import net.sf.saxon.om.MutableNodeInfo;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's list of the updates that an updating expression makes, applied together.
 */
public interface PendingUpdateList {

  /**
   * @param context        The dynamic context.
   * @param validationMode How the updated trees are revalidated.
   * @throws XPathException A dynamic error.
   */
  void apply(XPathContext context, int validationMode) throws XPathException;

  /**
   * @return The roots of the trees that the updates change.
   */
  Set<MutableNodeInfo> getAffectedTrees();
}
