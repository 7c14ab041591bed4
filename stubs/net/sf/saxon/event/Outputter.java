// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.event;

/**
 * Stand-in for the engine's receiver that instructions write their results to; here one that
 * passes the events on to the next receiver.
 */
public abstract class Outputter extends ProxyReceiver {

  /**
   * @param nextReceiver The next receiver.
   */
  protected Outputter(Receiver nextReceiver) {
    super(nextReceiver);
  }
}
