// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.Configuration;
import net.sf.saxon.Controller;
import net.sf.saxon.event.SequenceReceiver;
import net.sf.saxon.expr.sort.GroupIterator;
import net.sf.saxon.om.FocusIterator;
import net.sf.saxon.om.FocusTrackingIterator;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;

/**
 * Stand-in for the engine's context with a focus of its own; the rest is its major context's.
 */
public class XPathContextMinor implements XPathContext {

  private final XPathContextMajor major;
  private FocusIterator currentIterator;
  private SequenceReceiver receiver;

  /**
   * @param major The major context, <code>null</code> for a major context itself.
   */
  XPathContextMinor(XPathContextMajor major) {
    this.major = major;
  }

  /**
   * @return The major context this one belongs to.
   */
  XPathContextMajor major() {
    return major == null ? (XPathContextMajor) this : major;
  }

  /**
   * Makes the items of an iterator the focus.
   *
   * @param iterator The items.
   */
  public void trackFocus(SequenceIterator<? extends Item> iterator) {
    currentIterator = new FocusTrackingIterator(iterator);
  }

  @Override
  public XPathContext getCaller() {
    return major().getCaller();
  }

  @Override
  public Controller getController() {
    return major().getController();
  }

  @Override
  public Configuration getConfiguration() {
    return getController().getConfiguration();
  }

  @Override
  public XPathContextMinor newMinorContext() {
    XPathContextMinor minor = new XPathContextMinor(major());
    minor.currentIterator = currentIterator;
    minor.receiver = receiver;
    return minor;
  }

  @Override
  public FocusIterator getCurrentIterator() {
    return currentIterator;
  }

  @Override
  public void setCurrentIterator(FocusIterator iterator) {
    this.currentIterator = iterator;
  }

  @Override
  public int getLast() {
    return currentIterator.getLength();
  }

  @Override
  public void setLocalVariable(int slot, Sequence value) {
    major().setLocalVariable(slot, value);
  }

  @Override
  public Sequence evaluateLocalVariable(int slot) {
    return major().evaluateLocalVariable(slot);
  }

  @Override
  public GroupIterator getCurrentMergeGroupIterator() {
    return major().getCurrentMergeGroupIterator();
  }

  @Override
  public String getCurrentOutputUri() {
    return major().getCurrentOutputUri();
  }

  /**
   * @return A major context with the frame and focus of this one.
   */
  @Override
  public XPathContextMajor newContext() {
    return XPathContextMajor.newThreadContext(this);
  }

  /**
   * @return A major context with an empty frame and no focus.
   */
  @Override
  public XPathContextMajor newCleanContext() {
    return new XPathContextMajor(getController());
  }

  /**
   * @param bindingSlot A slot in the binding vector of the current component.
   * @return The component bound to it.
   */
  @Override
  public Component getTargetComponent(int bindingSlot) {
    return major().getCurrentComponent().getComponentBindings().get(bindingSlot);
  }

  /**
   * The stand-in keeps no output state.
   */
  @Override
  public void setTemporaryOutputState(int state) {
  }

  @Override
  public void setReceiver(SequenceReceiver receiver) {
    this.receiver = receiver;
  }

  @Override
  public SequenceReceiver getReceiver() {
    return receiver;
  }
}
