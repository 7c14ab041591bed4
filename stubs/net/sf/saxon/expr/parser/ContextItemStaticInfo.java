// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.parser;

import com.welromex.ee.stream.Posture;

import net.sf.saxon.type.ItemType;

/**
 * Stand-in for the engine's static knowledge of the context item.
 */
public final class ContextItemStaticInfo {

  /** No context item. */
  public static final ContextItemStaticInfo ABSENT = new ContextItemStaticInfo();

  private final ItemType itemType;
  private Posture contextItemPosture = Posture.GROUNDED;

  private ContextItemStaticInfo() {
    this(null, true);
  }

  /**
   * @param itemType     The type of the context item.
   * @param maybeUndefined <code>true</code> if there may be none.
   */
  public ContextItemStaticInfo(ItemType itemType, boolean maybeUndefined) {
    this.itemType = itemType;
  }

  /**
   * @return The type of the context item, or <code>null</code> if there is none.
   */
  public ItemType getItemType() {
    return itemType;
  }

  /**
   * @return The posture of the context item: grounded unless it is streamed.
   */
  public Posture getContextItemPosture() {
    return contextItemPosture;
  }

  public void setContextItemPosture(Posture posture) {
    this.contextItemPosture = posture;
  }
}
