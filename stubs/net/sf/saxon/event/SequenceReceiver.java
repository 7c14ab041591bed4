// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.event;

import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.Item;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's receiver of a sequence of items.
 */
public abstract class SequenceReceiver implements Receiver {

  private PipelineConfiguration pipe;

  /**
   * @param pipe The settings of the pipeline.
   */
  protected SequenceReceiver(PipelineConfiguration pipe) {
    this.pipe = pipe;
  }

  @Override
  public void setPipelineConfiguration(PipelineConfiguration pipe) {
    this.pipe = pipe;
  }

  @Override
  public PipelineConfiguration getPipelineConfiguration() {
    return pipe;
  }

  /**
   * @param item An item of the sequence.
   * @throws XPathException For any failure.
   */
  public void append(Item item) throws XPathException {
    append(item, null, 0);
  }

  @Override
  public abstract void append(Item item, Location location, int copyNamespaces) throws XPathException;
}
