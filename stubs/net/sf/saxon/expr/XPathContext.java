// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.Configuration;
import net.sf.saxon.Controller;
import net.sf.saxon.event.SequenceReceiver;
import net.sf.saxon.expr.sort.GroupIterator;
import net.sf.saxon.om.FocusIterator;
import net.sf.saxon.om.Sequence;

/**
 * Stand-in for the engine's dynamic context: the focus, the local variables and the state of the
 * run, in a chain of calls.
 */
public interface XPathContext {

  /**
   * @return The context of the caller, or <code>null</code> at the outermost call.
   */
  XPathContext getCaller();

  /**
   * @return The controller of the run.
   */
  Controller getController();

  /**
   * @return The configuration.
   */
  Configuration getConfiguration();

  /**
   * @return A new context with its own focus, sharing the rest with this one.
   */
  XPathContextMinor newMinorContext();

  /**
   * @return The iterator whose current item is the context item, or <code>null</code>.
   */
  FocusIterator getCurrentIterator();

  /**
   * @param iterator The iterator whose current item is the context item.
   */
  void setCurrentIterator(FocusIterator iterator);

  /**
   * @return The context size, last().
   */
  int getLast();

  /**
   * @param slot  A slot of the local stack frame.
   * @param value The value of the variable held there.
   */
  void setLocalVariable(int slot, Sequence value);

  /**
   * @param slot A slot of the local stack frame.
   * @return The value of the variable held there.
   */
  Sequence evaluateLocalVariable(int slot);

  /**
   * @return The group iterator of the xsl:merge being evaluated, or <code>null</code>.
   */
  GroupIterator getCurrentMergeGroupIterator();

  /**
   * @return The URI of the result document being written, or <code>null</code>.
   */
  String getCurrentOutputUri();

  XPathContextMajor newContext();

  XPathContextMajor newCleanContext();

  Component getTargetComponent(int bindingSlot);

  void setTemporaryOutputState(int state);

  void setReceiver(SequenceReceiver receiver);

  /**
   * @return The receiver that instructions write their results to, or <code>null</code>.
   */
  SequenceReceiver getReceiver();
}
