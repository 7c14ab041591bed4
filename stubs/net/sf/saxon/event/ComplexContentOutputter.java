// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.event;

/**
 * Stand-in for the engine's outputter of the content of a sequence constructor.
 */
public class ComplexContentOutputter extends Outputter {

  /**
   * @param nextReceiver The next receiver.
   */
  public ComplexContentOutputter(Receiver nextReceiver) {
    super(nextReceiver);
  }
}
