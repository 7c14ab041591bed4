// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.event;

import net.sf.saxon.om.NodeInfo;

/**
 * Stand-in for the engine's receiver that builds a tree from the events.
 */
public abstract class Builder implements Receiver {

  private PipelineConfiguration pipe;

  /**
   * @param pipe The settings of the pipeline.
   */
  protected Builder(PipelineConfiguration pipe) {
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
   * @param lineNumbering <code>true</code> to keep line numbers: the stand-in's trees keep none.
   */
  public void setLineNumbering(boolean lineNumbering) {
  }

  /**
   * @return The root of the tree built, or <code>null</code> if none was started.
   */
  public abstract NodeInfo getCurrentRoot();
}
