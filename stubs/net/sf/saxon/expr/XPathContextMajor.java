// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import java.util.Arrays;

import net.sf.saxon.Controller;
import net.sf.saxon.expr.instruct.SlotManager;
import net.sf.saxon.expr.sort.GroupIterator;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's context of a call or instruction: it holds the local stack frame and
 * the state of the run that instructions set.
 */
public class XPathContextMajor extends XPathContextMinor {

  private final Controller controller;
  private Sequence[] stackFrame = new Sequence[0];
  private GroupIterator currentMergeGroupIterator;
  private String currentOutputUri;
  private Component currentComponent;

  /**
   * @param controller The controller of the run.
   */
  public XPathContextMajor(Controller controller) {
    super(null);
    this.controller = controller;
  }

  /**
   * @param context A context.
   * @return A new major context for another thread, with a copy of the context's local variables,
   *         focus and receiver.
   */
  public static XPathContextMajor newThreadContext(XPathContextMinor context) {
    XPathContextMajor copy = new XPathContextMajor(context.getController());
    XPathContextMajor major = context.major();
    copy.stackFrame = major.stackFrame.clone();
    copy.currentMergeGroupIterator = major.currentMergeGroupIterator;
    copy.currentOutputUri = major.currentOutputUri;
    copy.setCurrentIterator(context.getCurrentIterator());
    copy.setReceiver(context.getReceiver());
    return copy;
  }

  @Override
  public XPathContext getCaller() {
    return null;
  }

  @Override
  public Controller getController() {
    return controller;
  }

  @Override
  public synchronized void setLocalVariable(int slot, Sequence value) {
    if (slot >= stackFrame.length) {
      stackFrame = Arrays.copyOf(stackFrame, slot + 1);
    }
    stackFrame[slot] = value;
  }

  @Override
  public synchronized Sequence evaluateLocalVariable(int slot) {
    return stackFrame[slot];
  }

  @Override
  public GroupIterator getCurrentMergeGroupIterator() {
    return currentMergeGroupIterator;
  }

  /**
   * @param iterator The group iterator of the xsl:merge being evaluated.
   */
  public void setCurrentMergeGroupIterator(GroupIterator iterator) {
    this.currentMergeGroupIterator = iterator;
  }

  @Override
  public String getCurrentOutputUri() {
    return currentOutputUri;
  }

  /**
   * @param uri The URI of the result document being written.
   */
  public void setCurrentOutputUri(String uri) {
    this.currentOutputUri = uri;
  }

  /**
   * The stand-in's catch clauses read nothing of the error they caught, so it is not kept.
   */
  public void setCurrentException(XPathException exception) {
  }

  public void setCurrentComponent(Component component) {
    this.currentComponent = component;
  }

  public Component getCurrentComponent() {
    return currentComponent;
  }

  /**
   * The stand-in does not record what created a context.
   */
  public void setOrigin(ContextOriginator origin) {
  }

  /**
   * The stand-in runs no threads, so there is no thread manager to create.
   */
  public void createThreadManager() {
  }

  /**
   * The stand-in runs no threads, so there are none to wait for.
   */
  public void waitForChildThreads() {
  }

  /**
   * @param values The new values of the parameters, in the first slots of the frame.
   */
  public synchronized void resetParameterValues(Sequence[] values) {
    if (stackFrame.length < values.length) {
      stackFrame = Arrays.copyOf(stackFrame, values.length);
    }
    System.arraycopy(values, 0, stackFrame, 0, values.length);
  }

  /**
   * @param map The slots of the new frame.
   */
  public synchronized void openStackFrame(SlotManager map) {
    stackFrame = new Sequence[map.getNumberOfVariables()];
  }

  /**
   * The stand-in has no current-group() to read the group from, so it is not kept.
   */
  public void setCurrentGroupIterator(GroupIterator iterator) {
  }
}
