// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

/**
 * Stand-in for the engine's list of the updates that an updating expression makes, applied together.
 */
public interface PendingUpdateList {
}
