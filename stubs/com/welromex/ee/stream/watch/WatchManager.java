// Stand-in for the project's streaming run-time, which this repository does not hold: the watches of one streamed pass over a document.
package com.welromex.ee.stream.watch;

/**
 * The stand-in streams no document, so it holds no watches: feeds are given their items directly.
 */
public class WatchManager {
}
