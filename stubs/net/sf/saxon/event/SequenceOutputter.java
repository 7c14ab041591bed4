// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.event;

import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.om.Item;

/**
 * Collects the items written to it.
 */
public class SequenceOutputter extends SequenceWriter {

  private final List<Item> list = new ArrayList<>();

  public SequenceOutputter(PipelineConfiguration pipe) {
    super(pipe);
  }

  @Override
  public void write(Item item) {
    list.add(item);
  }

  public List<Item> getList() {
    return list;
  }
}
