// Stand-in for the project's streaming run-time, which this repository does not hold: what a feed uses to end the streamed pass early.
package com.welromex.ee.stream.watch;

/**
 * The stand-in streams no document, so there is no pass to end.
 */
public class Terminator {
}
