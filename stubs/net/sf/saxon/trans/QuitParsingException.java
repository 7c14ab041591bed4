// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.trans;

/**
 * Stand-in for the engine's signal to stop producing events.
 */
public class QuitParsingException extends XPathException {

  private final boolean notifiedByConsumer;

  /**
   * @param notifiedByConsumer <code>true</code> if the consumer asked the producer to stop.
   */
  public QuitParsingException(boolean notifiedByConsumer) {
    super("No more input required");
    this.notifiedByConsumer = notifiedByConsumer;
  }

  /**
   * @return <code>true</code> if the consumer asked the producer to stop.
   */
  public boolean isNotifiedByConsumer() {
    return notifiedByConsumer;
  }
}
